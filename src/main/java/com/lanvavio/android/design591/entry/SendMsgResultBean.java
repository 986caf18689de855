/*
 * Holds a status, info text and data with a message_id and a list of id and name entries, each
 * with a select flag that the sample shows as false.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class SendMsgResultBean {


    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int message_id;
        public ArrayList<ListBean> list;

        public static class ListBean {
            /**
             * id : 2
             * name : 设计师后台
             * select : false
             */

            public int id;
            public String name;
            public boolean select;
        }
    }

}
