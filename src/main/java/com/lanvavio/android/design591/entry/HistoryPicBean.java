/*
 * Models a list of image URLs under status, data and info. All three levels implement
 * Serializable, so the whole response can be written with Java serialization.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryPicBean implements Serializable {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean implements Serializable {

        public ArrayList<ListBean> list;

        public static class ListBean implements Serializable{
            public String img_url;
        }
    }
}
