/*
 * Holds a status, info text and data with shorturl, hash and longurl strings.
 */
package com.lanvavio.android.design591.entry;

public class ShortBean {
    public int status;
    public String info;
    public DataBean data;
    public static class DataBean{
        public String shorturl;
        public String hash;
        public String longurl;
    }
}
