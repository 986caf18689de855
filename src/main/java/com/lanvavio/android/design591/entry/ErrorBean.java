/*
 * Collects device and app details as Strings with a time and a HashMap of error entries keyed by
 * String.
 */
package com.lanvavio.android.design591.entry;

import java.util.HashMap;

public class ErrorBean {

    public String model;
    public String sdkVersion;
    public String versionCode;
    public String versionName;
    public String imei;
    public String time;
    public HashMap<String,String> errorContent;

}
