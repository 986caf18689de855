/*
 * Holds a status, info text and data whose userinfo carries a user id, an account, an icon and int
 * counts for albums, collections, scans, pushes, unread items and article collections.
 */
package com.lanvavio.android.design591.entry;

public class UserCenter {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        /**
         * userinfo : {"user_id":9529}
         */

        public UserinfoBean userinfo;

        public static class UserinfoBean {

            public int user_id;
            public String account;
            public String icon;
            public int album_num;
            public int collect_num;
            public int scan_num;
            public int push_num;
            public int unread_num;
            public int article_collect_num;
        }
    }
}
