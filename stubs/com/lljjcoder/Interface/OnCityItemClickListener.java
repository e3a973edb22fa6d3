// 替身：代替城市选择库 citypickerview（com.lljjcoder）的选择回调，只含本应用重写的方法。
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /** 选中了省、市、区 */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    /** 取消选择 */
    public void onCancel() {
    }
}
