/*
 * Carries an article search response: status, info text, and data with page_total, total,
 * img_total, a sql string and a list of articles with ids, flags, text fields, URLs and counters.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class SearchArtilceBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int page_total;
        public int total;
        public int img_total;
        public String sql;
        public ArrayList<ListBean> list;

        public static class ListBean {

            public int id;
            public int cate_id;
            public int taxis;
            public int is_hide;
            public int is_new;
            public int is_hot;
            public String cover_img;
            public String title;
            public String publish_time;
            public String first_sentence;
            public String attr;
            public String label;
            /**
             * work_id is a String here, while most other ids in this bean are ints.
             */
            public String work_id;
            public String author;
            public String create_time;
            public String jump_url;
            public int favorite;
            /**
             * views is a String, while counters such as collects and browse are ints, so numeric
             * use of views needs parsing.
             */
            public String views;
            public int collects;
            public int fb_share;
            public int line_share;
            public int browse;
            public String keyword;
            public int complete;
            public int time_complete;
            public int length_complete;
        }
    }
}
