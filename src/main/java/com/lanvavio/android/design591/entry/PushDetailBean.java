/*
 * Holds a status, info text and a topic with title, intro and ending text plus a list of works.
 * Each work has an id, a name, an intro and a cover image URL. The sample shows that intro can be
 * empty.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class PushDetailBean {
    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        public String topic_title;
        public String topic_intro;
        public String topic_end;
        public ArrayList<WorksBean> works;

        public static class WorksBean {
            /**
             * id : 13661
             * intro :
             */

            public int id;
            public String name;
            public String intro;
            public String cover_img_url;
        }
    }
}
