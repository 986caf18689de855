package com.lanvavio.android.design591.entry;

/**
 * Plain holder; curPage starts at 0 and the values start null until set.
 */
public class MenuSelectBean {

    //父侧选中Key
    public String parentValue;
    //次侧选中Key
    public String subValue;
    //当前MenuView page页码
    public int curPage;
}
