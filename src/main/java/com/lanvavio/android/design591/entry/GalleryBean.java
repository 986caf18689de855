/*
 * Mirrors a paged gallery response as a Serializable object tree. The top level holds status and
 * info, and data holds the page and item totals with image and topic lists. Each image carries
 * URLs, counts, ids and flags, plus nested article and company records.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every nested class implements Serializable, because default serialization needs each referenced
 * field object to be serializable too. A new nested type added here must do the same.
 */
public class GalleryBean implements Serializable {

    public String info;
    public int status;
    public DataBean data;

    public static class DataBean implements Serializable {
        public int page_total;
        public int total;
        /**
         * These lists stay null until something fills them.
         */
        public ArrayList<ImgListBean> img_list;
        public ArrayList<TopicList> topic_list;


        public static class TopicList implements Serializable {
            public int id;
            public String name;
            public String like;
            public String img;
            public int space;
            public String cover_img;

        }
        public static class ImgListBean implements Serializable {
            public int id;
            public String img_url;
            public String thumb_img_url;
            /**
             * Views is a String here while ids and flags are ints, so reading it as a number needs
             * a conversion.
             */
            public String views;
            public int is_album;
            public int design_id;
            public String create_time;
            public int w_id;

            public int is_new;
            public ArticleInfoBean article_info;
            public CompanyInfoBean company_info;

            public static class ArticleInfoBean implements Serializable {
                public String article_url;
                public int is_relate_article;
            }

            public static class CompanyInfoBean implements Serializable {
                public String company_name;
                public String company_simple_name;
                public String logo_url;
                public String logo;
                public int post_id;
                public int active;
                public int ispay;
                public int state;
                public int is_open;
                public int is_591;
            }
        }

    }
}
