/*
 * Holds a status, info text and a response object with one time string.
 */
package com.lanvavio.android.design591.entry;

public class MaintenanceBean {
    public String info;
    public int status;
    public ResponseBean response;
    public static class ResponseBean{
        public String time;
    }
}
