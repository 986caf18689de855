/*
 * Carries a status code, info text and a list of suggested keyword names.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class KeywordTipsBean {
    public int status;
    public String info;
    public DataBean data;
    public static class DataBean{
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String name;
        }
    }
}
