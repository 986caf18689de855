/*
 * Models a paged list of works: data carries img_total and its suffix as Strings, total and
 * page_total, and work_list. HomeBean reuses the entries of work_list as its workListBean.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class HouseBean {
    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        public String img_total;
        public String img_total_suffix;
        public int total;
        public int page_total;
        public ArrayList<WorkListBean> work_list;

        /**
         * Each work keeps views and score as Strings and mark, is_new and is_relate_article as
         * ints. detail_page and current_page are separate ints.
         */
        public static class WorkListBean {
            public String cover_img;
            public String design_img;
            public int design_id;
            public int id;
            public String link;
            public String create_time;
            public int img_num;
            public int is_relate_article;
            public int detail_page;
            public int current_page;
            public String preload_img;
            public int mark;
            public int is_new;
            public String name;
            public String views;
            public String score;
        }
    }
}
