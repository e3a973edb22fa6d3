/*
 * Lets the user add or edit a delivery address and returns the saved entry to the screen that
 * opened it. initView fills the form from an optional serialized Address extra. onClick opens a
 * three-level region picker when the area row is tapped. When the confirm button is tapped, it
 * checks each field in turn, splits the area text, and sends the data through SettingModel. On
 * success it hands back a new Address under "KEY_ADDRESS_DATA" and finishes.
 */
package com.galtatra.puhuiyouping.module.me.ui.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.style.cityjd.JDCityConfig
import com.lljjcoder.style.cityjd.JDCityPicker
import com.galtatra.puhuiyouping.module.base.bean.Address
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.vm.SettingModel

import kotlinx.android.synthetic.main.pm_activity_address_info.*

class AddressInfoActivity : BaseActivity() {
    // Set only when "KEY_ADDRESS_INFO" was supplied. It stays null when adding, and is passed
    // unchanged to settingModel.address in both cases.
    var address: Address? = null

    override fun initLayout(): Int {
        return R.layout.pm_activity_address_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("新增地址")
        addClickViews(R.id.tv_address, R.id.btn_sure)
        // Without the extra the form starts empty, and the title reads "新增地址" in both modes.
        if (intent.hasExtra("KEY_ADDRESS_INFO")) {
            address = intent.getSerializableExtra("KEY_ADDRESS_INFO") as Address
            edt_name.setText(address!!.name)
            edt_phone.setText(address!!.mobile)
            // Joined with single spaces, the same format the picker writes; the submit path splits
            // on spaces and reads exactly three parts.
            tv_address.text = String.format("%s %s %s", address!!.province, address!!.city, address!!.county)
            edt_address_des.setText(address!!.detail)
            // Only is_default == 1 checks the switch; any other value leaves it unchecked.
            sb_mr.isChecked = address!!.is_default == 1
        }
    }

    // Lazy, so the model is built on the first submit rather than when the screen opens.
    val settingModel by lazy { SettingModel(this) }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.tv_address) {
            //third library
            val cityPicker = JDCityPicker()
            val cfg = JDCityConfig.Builder().build()
            // PRO_CITY_DIS asks for province, city and district, giving the three names the submit
            // step expects.
            cfg.setShowType(JDCityConfig.ShowType.PRO_CITY_DIS)

            cityPicker.init(this)
            cityPicker.setConfig(cfg)
            cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
                override fun onSelected(province: ProvinceBean, city: CityBean, district: DistrictBean) {
                    //返回结果
                    tv_address.text = String.format("%s %s %s", province.name, city.name, district.name)
                }

                override fun onCancel() {
                }
            })
            cityPicker.showCityPicker()
        } else if (v?.id == R.id.btn_sure) {
            val name = edt_name.text.toString()
            val phone = edt_phone.text.toString()
            val area = tv_address.text.toString()
            val detail = edt_address_des.text.toString()
            // The checks run in order, and only the first failing one shakes its view and shows a
            // toast. For example, an empty name stops validation before the phone is checked.
            if (StringUtil.isEmpty(name)) {
                UiUtil.shakeViewAnim(null, edt_name)
                UiUtil.showToast("请填写收件人")
            } else if (StringUtil.isEmpty(phone)) {
                UiUtil.shakeViewAnim(null, edt_phone)
                UiUtil.showToast("请填写联系电话")
            } else if (!StringUtil.isPhoneNO(phone)) {
                UiUtil.shakeViewAnim(null, edt_phone)
                UiUtil.showToast("请填写正确的手机号")
            } else if (StringUtil.isEmpty(area)) {
                UiUtil.shakeViewAnim(null, tv_address)
                UiUtil.showToast("请选择地区")
            } else if (StringUtil.isEmpty(detail)) {
                UiUtil.shakeViewAnim(null, edt_address_des)
                UiUtil.showToast("请填写详细地址")
            } else {
                // For example, "A B C" becomes ["A", "B", "C"], filling province, city and county.
                val areaArray = area.split(" ".toRegex()).toTypedArray()
                settingModel.address(address, name, phone, areaArray[0], areaArray[1], areaArray[2], detail,
                    if (sb_mr.isChecked) 1 else 0,
                    object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            // This local variable shadows the address field. Its id comes from the
                            // string the server returns.
                            val address = Address()
                            address.id = t
                            address.name = name
                            address.mobile = phone
                            address.province = areaArray[0]
                            address.city = areaArray[1]
                            address.county = areaArray[2]
                            address.detail = detail
                            // Reads the switch when the response arrives, not when the form was
                            // submitted.
                            address.is_default = if (sb_mr.isChecked) 1 else 0

                            val intent = Intent()
                            intent.putExtra("KEY_ADDRESS_DATA", address)
                            // RESULT_OK with the "KEY_ADDRESS_DATA" extra is how the opening
                            // screen gets the saved address.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                )
            }
        }
    }
}
