/*
 * Holds a page and cur int, a type String and a list of ImageDetailBean results. HomeDataUtils
 * keeps these by String key.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class HomeData {
    public int page;
    public int cur;
    public String type;
    public ArrayList<ImageDetailBean> searchData;
}
