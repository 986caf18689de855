/*
 * Wraps a response with a status, an info message and data holding a list of special images, each
 * with an id, a w_id, a URL, an album flag, an article link and company info. Every nested level
 * implements Serializable, so the whole tree serializes as one object.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageSpecialBean implements Serializable {
    public int status;
    public String info;
    public DataBean data;

    public static class DataBean implements Serializable {
        public ArrayList<ImgsBean> imgs;

        public static class ImgsBean implements Serializable {

            public String id;
            public int w_id;
            public String img_url;
            public int is_album;
            public ArticleInfoBean article_info;

            //---
            public CompanyInfoBean company_info;
            public static class CompanyInfoBean implements Serializable{

            }

            public static class ArticleInfoBean implements Serializable{
                public int is_relate_article;
                public String article_url;
            }
        }
    }
}
