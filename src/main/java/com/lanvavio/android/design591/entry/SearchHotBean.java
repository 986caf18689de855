/*
 * Holds a status, info text and data with a sql string and a list of hot search keywords.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class SearchHotBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public String sql;
        public ArrayList<ListBean> list;

        public static class ListBean {

            public String keyword;

        }
    }
}
