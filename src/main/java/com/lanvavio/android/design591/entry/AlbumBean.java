/*
 * Models a status, info and data envelope whose data.list holds album entries. In each entry,
 * isDisplay and isCheck are plain flags that start false and depend on no other field.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class AlbumBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        public ArrayList<ListBean> list;

        public static class ListBean {

            public int id;
            public int user_id;
            public int cover_img;
            public String name;
            public String create_time;
            public int img_num;
            public String cover_img_url;
            public boolean isDisplay;
            public boolean isCheck;
        }
    }
}
