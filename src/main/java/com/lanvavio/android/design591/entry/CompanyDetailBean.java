/*
 * Models one company's detail in a status, data and info envelope, covering names, logo, contact,
 * address parts, service fields, coordinates and two nested lists of honors and designers.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CompanyDetailBean {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean {

        public int user_id;
        public String company_name;
        public String company_simple_name;
        public String logo_url;
        public String work_browse;
        public String works_num;
        public int sid;
        public String cost;
        public String company_addr;
        public String tel;
        public int articles;
        public int found_time;
        public String line;
        public String service_item;
        /**
         * service_item and service_area each come with a _cn String beside them, and nothing here
         * keeps the two forms in step.
         */
        public String service_item_cn;
        public String service_area;
        public String service_area_cn;
        public String advisories;
        /**
         * lng and lat arrive as Strings, so map use needs a parse first. Parsing an empty string
         * throws NumberFormatException, and parsing null throws NullPointerException.
         */
        public String lng;
        public String lat;
        public int regionid;
        public String region_cn;
        public int sectionid;
        public String section_cn;
        public int streetid;
        public String addr_number;
        public String lane;
        public String alley;
        public String floor1;
        public String floor2;
        public String concept_remark;
        public String facebook;
        public String comp_size;
        /**
         * honors and designers share one shape (a name, an image URL and a pic_id) but are
         * separate types, so changing one does not change the other.
         */
        public ArrayList<HonorsBean> honors;
        public ArrayList<DesignersBean> designers;

        public static class HonorsBean {

            public String h_name;
            public String img_url;
            public int pic_id;
        }

        public static class DesignersBean {

            public String d_name;
            public String img_url;
            public int pic_id;
        }
    }
}
