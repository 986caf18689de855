/*
 * Holds a status, info text and data as a list, not one object. Each entry has alt text, img, an
 * id, a page id, a jump type, a link and a jump URL.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class WelcomeBean {

    /**
     * status : 1
     * info : OK
     * data : [{"alt":"6.仿真观景区远眺香港美景","id":351,"page_id":0,"jump_type":1,"jump_url":""}]
     */

    public int status;
    public String info;
    public ArrayList<DataBean> data;

    public static class DataBean {
        /**
         * alt : 6.仿真观景区远眺香港美景
         * id : 351
         * page_id : 0
         * jump_type : 1
         * jump_url :
         */

        public String alt;
        /**
         * img and link do not appear in the sample, so they default to null when not set.
         */
        public String img;
        public int id;
        public int page_id;
        public int jump_type;
        public String link;
        public String jump_url;
    }
}
