/*
 * Models one design work in a status, data and info envelope: its own fields, share counts and
 * flags, the company behind it as a CompanyInfoBean, the full-size images with their marks, and a
 * list of thumbnails. Every nested type implements Serializable because Java serialization of
 * DataBean walks into the company, both lists and each Mark. Any non-serializable object on that
 * path makes writing fail with NotSerializableException.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailBean implements Serializable {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean implements Serializable {

        public int id;
        public int design_id;
        public String design_img;
        public int cover_img;
        public String name;
        public int type;
        public int page;
        public String score;
        public int views;
        public int collections;
        public String pattern_cn;
        public String budget_cn;
        public int budget;
        public int budget_interval;
        public String style_cn;
        public int style;
        public String kind_cn;
        public int kind;
        public String size_cn;
        public int size;
        public int pattern;
        public int is_show;
        public int is_top;
        public String update_time;
        public String top_time;
        public int is_relate_article;
        public String link;
        public String create_time;
        public int is_hide;
        public String cover_img_url;
        public int is_prepare;
        public String prepare_time;
        public int pin_share;
        public int line_share;
        public int fb_share;
        public int check_status;
        public String check_time;
        public String hide_time;
        public int size_interval;
        public int is_collect;
        public String article_url;
        public CompanyInfoBean company_info;
        /**
         * imgs and thumb_imgs are separate lists, and nothing here keeps them the same length or
         * order.
         */
        public ArrayList<ImgsBean> imgs;
        public ArrayList<ThumbImgsBean> thumb_imgs;

        public static class ImgsBean implements Serializable{

            public int space_id;
            /**
             * In ImgsBean, img_id, id, is_album and is_collect arrive as Strings while is_open and
             * is_relate_article are ints, so any comparison must use the matching type.
             */
            public String img_id;
            public String space;
            public String img_url;
            public String id;
            public int is_open;
            public String parentId;
            public int page;
            public String comments;
            public String article_url;
            public String is_album;
            public String is_collect;
            public int is_relate_article;
            public String color;
            public String alt;
            public String company_simple_name;
            /**
             * mark holds this image's Mark entries, each with its own int ids, a transfer_area
             * String and a url.
             */
            public ArrayList<Mark> mark;
        }

        public static class ThumbImgsBean implements Serializable {

            public String img_url;
            public String img_id;
            public String space;
            public String alt;
            /**
             * select and next are the only booleans in ThumbImgsBean and start false. is_collect
             * is a String here as well.
             */
            public boolean select;
            public String is_collect;
            public int downs;
            public boolean next;
        }

        public static class Mark implements Serializable {

            public int id;
            public int img_id;
            public int mark_img_id;
            public String transfer_area;
            public String name;
            public int work_id;
            public String url;
            public String mark_img_url;
        }
    }


}
