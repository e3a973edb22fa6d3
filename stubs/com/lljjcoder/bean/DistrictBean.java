// 替身：代替城市选择库 citypickerview（com.lljjcoder）的区县数据，只含本应用读取的名称。
package com.lljjcoder.bean;

public class DistrictBean {

    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
