/*
 * Holds a status, info text and a paged list with page_total and total counts. Each entry pairs a
 * full ImageDetailBean with a summary ListBean of title, URLs, time, icon, ids, type, account,
 * user id and imei. Every level, including ImageDetailBean, is Serializable, so the tree
 * serializes as one object.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class RealTimeBean implements Serializable {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean implements Serializable{

        public int page_total;
        public int total;
        public ArrayList<ListBeanX> list;

        public static class ListBeanX implements Serializable{

            public ImageDetailBean detail;
            public ListBean list;

            public static class ListBean implements Serializable{

                public String title;
                public String jump_url;
                public String thumb_img_url;
                public String time;
                public String icon;
                public int id;
                public int type;
                public String account;
                public int user_id;
                public String imei;
            }

        }
    }
}
