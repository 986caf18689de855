/*
 * Models a paged feed: data carries page_total and total beside entries that match CommentBean's
 * list items. These entries add action_type and action Strings and drop replies, is_like and
 * likes.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class DynamicBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int page_total;
        public int total;
        public ArrayList<ListBean> list;

        public static class ListBean {

            public int id;
            public int id_value;
            public String comment_type;
            public int user_id;
            public String add_time;
            public String content;
            public String title;
            public String action_type;
            public String action;
            public String icon;
            public String commented_content;
            public String user_name;
            public int to_user_id;
            public int parent_id;

        }
    }
}
