// 替身：代替城市选择库 citypickerview（com.lljjcoder）的京东样式选择器配置，只含本应用调用的方法。
package com.lljjcoder.style.cityjd;

public class JDCityConfig {

    /** 显示层级 */
    public enum ShowType {
        /** 省、市、区三级 */
        PRO_CITY_DIS
    }

    private ShowType showType = ShowType.PRO_CITY_DIS;

    private JDCityConfig() {
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public static class Builder {

        public JDCityConfig build() {
            return new JDCityConfig();
        }
    }
}
