/*
 * Envelope whose data is directly a list of entries, each holding an id, a content String and its
 * reply_content String.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CompanyAskBean {

    public int status;
    public String info;
    public ArrayList<DataBean> data;

    public static class DataBean {

        public int id;
        public String content;
        public String reply_content;
    }
}
