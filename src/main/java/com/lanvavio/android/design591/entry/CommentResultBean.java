/*
 * Models the reply to posting a comment, where data.row holds a single comment's id, time,
 * content, title, icon and user fields rather than a list.
 */
package com.lanvavio.android.design591.entry;

public class CommentResultBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public RowBean row;

        public static class RowBean {

            public int id;
            public String add_time;
            public String content;
            public String title;
            public int to_user_id;
            public String icon;
            public String commented_content;
            public String user_name;
            public int user_id;
        }
    }
}
