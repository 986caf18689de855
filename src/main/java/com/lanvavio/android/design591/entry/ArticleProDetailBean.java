/*
 * Models one topic with its articles in a status, info and data envelope. Unlike most lists here,
 * data.list is a single ListBean object and not a list; that object holds the topic fields and its
 * own total beside articles.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class ArticleProDetailBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public ListBean list;
        public int page_total;
        public int total;

        public static class ListBean {

            public int total;
            public int topic_id;
            public String title;
            public String intro;
            public String cover_img;
            public String created_at;
            public String updated_at;
            /**
             * articles holds the entries of the topic, and each entry carries views as a String
             * and is_hot and is_new as ints.
             */
            public  ArrayList<ArticlesBean> articles;

            public static class ArticlesBean {

                public int id;
                public String title;
                public int cate_label;
                public String views;
                public int is_hot;
                public int is_new;
                public String cover_img;
                public String jump_url;
            }
        }
    }
}
