/*
 * Holds the C2D_MESSAGE permission name as one compile-time string constant.
 */
package com.lanvavio.android.design591;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE = "com.lanvavio.android.design591.permission.C2D_MESSAGE";
    } 
}
