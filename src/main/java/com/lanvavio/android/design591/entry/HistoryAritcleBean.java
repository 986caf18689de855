/*
 * Models a list of article history entries under status, info and data. Each entry has artcle_id,
 * a cover, a title, a jump URL, int views, a publish time, and a type with its type_cn label.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class HistoryAritcleBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public ArrayList<ListBean> list;
        public static class ListBean {

            public int artcle_id;
            public String cover_img;
            public String title;
            public String jump_url;
            public int views;
            public String publish_time;
            public int type;
            public String type_cn;
        }
    }
}
