// 替身：代替城市选择库 citypickerview（com.lljjcoder）的城市数据，只含本应用读取的名称。
package com.lljjcoder.bean;

public class CityBean {

    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
