package com.bradatro.utils;

import android.content.res.Resources;

/**
 * Unit conversion.
 */
public class SizeUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
