/*
 * Holds a title, a type and a checked flag; the single constructor sets all three, and with no
 * no-arg constructor every instance needs all three values.
 */
package com.lanvavio.android.design591.entry;

public class SpecialBean {

    //标题
    public String name;
    //类型
    public String type;
    //是否选中
    public boolean isCheck;

    public SpecialBean(String name, String type,boolean isCheck) {
        this.name = name;
        this.type = type;
        this.isCheck = isCheck;
    }
}
