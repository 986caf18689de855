/*
 * Envelope whose data holds only is_pop, an int that stays 0 when not set.
 */
package com.lanvavio.android.design591.entry;

public class EvaluateBean {

    public int status;
    public DataBean data;
    public String info;

    public static class DataBean {

        public int is_pop;
    }
}
