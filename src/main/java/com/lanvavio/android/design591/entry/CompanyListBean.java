/*
 * Models a paged list of companies: data carries total and page_total beside entries with names,
 * region and section ids and labels, an int distance, coordinates as Strings and check-status
 * ints.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CompanyListBean {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean {

        public int total;
        public int page_total;
        public ArrayList<ListBean> list;

        public static class ListBean {

            public int sid;
            public String company_simple_name;
            public String company_name;
            public int sectionid;
            public int regionid;
            public String works_num;
            public String work_browse;
            public String logo;
            public int distance;
            public String region_cn;
            public String section_cn;
            public String lng;
            public String lat;
            public int check_identity_status;
            public int check_licence_status;
            public int idcard_check;
            public int licence_check;
            /**
             * works holds each company's list of work ids with image URLs, and it stays null until
             * assigned.
             */
            public ArrayList<WorksBean> works;

            public static class WorksBean {

                public int id;
                public String img_url;
            }
        }
    }
}
