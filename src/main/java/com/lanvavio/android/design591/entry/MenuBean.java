/*
 * Holds a status, info text and a two-level menu: each entry has cate_en and cate_cn labels plus
 * child entries that carry only cate_cn.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class MenuBean {
    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String cate_en;
            public String cate_cn;
            public ArrayList<ChildCateBean> child_cate;

            public static class ChildCateBean {
                public String cate_cn;

            }
        }
    }
}
