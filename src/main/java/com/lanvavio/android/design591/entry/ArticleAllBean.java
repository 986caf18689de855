/*
 * Models a paged article list, where data carries page_total and total beside the list of article
 * entries. Here views arrives as a String, while favorite, is_hot and is_new are ints.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class ArticleAllBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int page_total;
        public int total;
        public ArrayList<ListBean> list;

        public static class ListBean {

            public int id;
            public String title;
            public int cate_label;
            public String views;
            public int is_hot;
            public int is_new;
            public String cover_img;
            public String jump_url;
            public String publish_time;
            public int favorite;
        }
    }
}
