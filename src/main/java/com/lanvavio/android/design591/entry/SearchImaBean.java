/*
 * Holds an image search response whose list reuses ImageDetailBean, beside page_total, total,
 * article_total and sql; every level is Serializable.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchImaBean implements Serializable {
      public int status;
      public String info;
      public DataBean data;

    public static class DataBean implements Serializable{
        public int page_total;
        public int total;
        public int article_total;
        public String sql;
        public ArrayList<ImageDetailBean> list;
    }

}
