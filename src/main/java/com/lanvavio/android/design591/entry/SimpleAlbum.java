/*
 * Holds a status, info text and a list of albums, each with an id, a user id, a name, a creation
 * time string and an int cover_img that is 0 in the sample.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class SimpleAlbum   {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public ArrayList<ListBean> list;

        public static class ListBean {
            /**
             * id : 15433
             * user_id : 10013
             * name : 不筛选
             * create_time : 2017-07-11 11:47:13
             * cover_img : 0
             */

            public int id;
            public int user_id;
            public String name;
            public String create_time;
            public int cover_img;
        }
    }
}
