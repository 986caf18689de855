/*
 * Holds fixed build settings: a logging switch, a beta check that returns false, and the SDK
 * version sent with each upload.
 */
package com.evrerio.ats;

public final class AppConfig {

    public static final boolean IS_SHOW_ALL_OF_LOG = true;

    public static final boolean isBeta() {
    	return false;
    }

    public static final String SDKVERSION = "1.0.1";
    
    public static final String vponTel = "88600000000";

}
