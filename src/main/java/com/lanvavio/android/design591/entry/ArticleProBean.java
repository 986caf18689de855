/*
 * Models a paged list of topics: data carries total and page_total beside the list, and each entry
 * holds a topic_id, a title, an intro, a cover image and created and updated times as Strings.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class ArticleProBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int total;
        public int page_total;
        public ArrayList<ListBean> list;

        public static class ListBean {

            public int topic_id;
            public String title;
            public String intro;
            public String cover_img;
            public String created_at;
            public String updated_at;
        }
    }
}
