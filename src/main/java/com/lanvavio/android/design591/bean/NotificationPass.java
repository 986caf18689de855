/*
 * Plain carrier that Gson serializes into the pushContent JSON sent to JavaScript.
 */
package com.lanvavio.android.design591.bean;

public class NotificationPass{
    public String regid;
    public boolean regid_isPass;
    public String notification;
}
