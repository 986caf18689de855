/*
 * Models a list of popup dialogs under code, status_code and message. Each PopBox has placement
 * and rule ints, a jump target, text, an image URL, start and end times as Strings, and its
 * buttons.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CustomeDialogBean {

    public int code;
    public int status_code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public ArrayList<PopBox> popboxs;
        /**
         * invaid_popboxs is a separate list of boxed Integer values beside popboxs. Its elements
         * may be null, and unboxing a null element throws NullPointerException.
         */
        public ArrayList<Integer> invaid_popboxs;

        public static class PopBox {

            public int id;
            public int location;
            public int appear_rule;
            public int is_closed;
            public String component;
            public int jump_type;
            /**
             * jump_params holds a jump_url and an id kept as a String, unlike the int id of the
             * PopBox itself.
             */
            public JumpParams jump_params;
            public String img_url;
            public String content;
            public String title;
            public String start_time;
            public String end_time;
            public ArrayList<String> closed_way;
            public ArrayList<ButtonBean> button;
            public static class JumpParams {

                public String jump_url;
                public String id;
            }

            public static class ButtonBean {

                public String type;
                public String text;
            }
        }
    }
}
