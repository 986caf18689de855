/*
 * Holds a status, info text and data, typed DataBeanX, with a list of pushed messages. Each
 * message has a push id, a type code with its text, a title, a cover image, a push time, page and
 * work ids and a jump URL.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class MessageBean {

    public int status;
    public String info;
    public DataBeanX data;

    public static class DataBeanX {
        public ArrayList<ListBean> list;

        public static class ListBean {
            /**
             * push_id : 2
             * type : 1
             * type_cn : 公告
             * title : 测试535353
             * cover_img : null
             * push_time : 2017-08-29 15:58:00
             * page_id : 0
             * work_id : 0
             * jump_url : http://www.baidu.com
             */

            public int push_id;
            public int type;
            public String type_cn;
            public String title;
            /**
             * The sample shows cover_img as null, so expect it to be missing.
             */
            public String cover_img;
            public String push_time;
            public int page_id;
            public int work_id;
            public String jump_url;
        }
    }
}
