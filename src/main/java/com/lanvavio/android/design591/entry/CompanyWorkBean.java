/*
 * Envelope whose data is directly a list of works, each with a cover URL and with kind, size and
 * style as ints and their _cn labels as Strings beside them.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CompanyWorkBean {

    public int status;
    public String info;
    public ArrayList<DataBean> data;

    public static class DataBean {

        public int id;
        public String cover_img_url;
        public int kind;
        public String kind_cn;
        public String name;
        public int size;
        public String size_cn;
        public int size_interval;
        public String style_cn;
        public String design_img;
        public int style;
    }
}
