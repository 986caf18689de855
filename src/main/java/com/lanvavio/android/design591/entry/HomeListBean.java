/*
 * Mirrors a paged work-list response: status and info, then data with page and item totals, an
 * image total kept as text with a suffix, and a list of works. Unlike GalleryBean, none of these
 * classes is Serializable.
 */
package com.lanvavio.android.design591.entry;

import java.util.List;

public class HomeListBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int page_total;
        public int total;
        public String img_total;
        public String img_total_suffix;
        public List<WorkListBean> work_list;

        public static class WorkListBean {

            public int id;
            public String name;
            public String views;
            public int design_id;
            public String cover_img;
            public String create_time;
            public int is_new;
            public int mark;
            public int img_num;
            public int is_relate_article;
            public int detail_page;
            public int current_page;
            public String link;
            public String preload_img;
            /**
             * The score, like views, is stored as a String, not a number.
             */
            public String score;
            public String design_img;
        }

    }
}
