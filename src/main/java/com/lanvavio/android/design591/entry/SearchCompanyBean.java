/*
 * Holds a company search response: status, info, and data with page_total, total and a list of
 * companies. Each company carries region and section ids and text, a logo, names, licence and
 * identity check fields, coordinates, distance, work counts and a few work thumbnails.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class SearchCompanyBean {
    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int page_total;
        public int total;
        public ArrayList<ListBean> list;

        public static class ListBean {
            public int sid;
            public int regionid;
            public int sectionid;
            public String region_cn;
            public String section_cn;
            public String logo;
            public String company_name;
            public String company_simple_name;
            public int licence_check;
            public int check_licence_status;
            public int check_identity_status;
            public int idcard_check;
            /**
             * lng, lat, works_num and work_browse are all Strings, while distance is an int.
             */
            public String lng;
            public String lat;
            public int distance;
            public String works_num;
            public String work_browse;
            public ArrayList<WorksBean> works;

            public static class WorksBean {

                public int id;
                public String img_url;
            }
        }
    }
}
