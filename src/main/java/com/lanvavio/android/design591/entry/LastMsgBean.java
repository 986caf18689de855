/*
 * Holds a status, info text and one latest-message row with message id, sender contact and name,
 * content, is_auth flag, region_id and region_cn text. Every level implements Serializable.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;

public class LastMsgBean implements Serializable {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean implements Serializable {
        public RowBean row;

        public static class RowBean implements Serializable {

            public int message_id;
            public String sender_contact;
            public String sender_name;
            public String content;
            public int is_auth;
            public int region_id;
            public String region_cn;
        }
    }
}
