/*
 * Holds a list of past search keywords, with no status or info.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class SearchHistoryBean {
    public ArrayList<ListBean> list;
    public static class ListBean {
        public String keywords;
    }
}
