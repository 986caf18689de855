/*
 * Holds a name, an id and a type. CityBean.data is a list of these.
 */
package com.lanvavio.android.design591.entry;

public class ChooseBean {
    public String name;
    public int id;
    public int type;
}
