/*
 * Models a paged list of comments: data carries page_total and total beside entries that hold the
 * author, the content and counts of replies and likes.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CommentBean {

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
            public int user_id;
            public String add_time;
            public String content;
            public String title;
            public String icon;
            public String commented_content;
            public String user_name;
            public int to_user_id;
            public String comment_type;
            public int replies;
            public int is_like;
            public int likes;
            /**
             * parent_id, to_user_id and id_value are ints that stay 0 when not set, so a 0 also
             * stands for absent.
             */
            public int parent_id;
        }
    }
}
