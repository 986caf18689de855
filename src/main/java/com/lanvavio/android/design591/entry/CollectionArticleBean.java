/*
 * Models collected works: data carries total and article_list, whose entries hold work_id, a name,
 * URLs and kind, style and size labels.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CollectionArticleBean {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean {

        public int total;
        public ArrayList<ArticleListBean> article_list;

        public static class ArticleListBean {

            public int work_id;
            public String name;
            public String is_off;
            public String jump_url;
            public String cover_img_url;
            public String kind_cn;
            public String style_cn;
            public String size_cn;
            /**
             * isDelete is the only boolean and starts false, while is_off arrives as a String.
             */
            public boolean isDelete;
        }
    }
}
