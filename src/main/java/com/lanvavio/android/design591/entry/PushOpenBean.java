/*
 * Holds a status, info text and data with one int is_close flag, 0 in the sample.
 */
package com.lanvavio.android.design591.entry;

public class PushOpenBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        /**
         * is_close : 0
         */

        public int is_close;
    }
}
