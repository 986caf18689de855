/*
 * Holds a status, info text and data with a single role string.
 */
package com.lanvavio.android.design591.entry;

public class UserRoleBean {


    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public String role;

    }
}
