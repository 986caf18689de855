/*
 * Models a status, data and info envelope whose data.list holds image entries tied by id to an
 * album, a work and an image, each with a normal and a large image URL.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumListBean implements Serializable {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean implements Serializable {
        public ArrayList<ListBean> list;

        /**
         * Every level implements Serializable, so the whole object, list included, can be written
         * with Java serialization. The two boolean flags start false.
         */
        public static class ListBean implements Serializable{

            public int id;
            public int user_id;
            public int album_id;
            public int work_id;
            public int img_id;
            public String create_time;
            public String img_url;
            public String big_img_url;
            public boolean isDisplay;
            public boolean isCheck;
        }
    }
}
