package com.bradatro.utils;

import java.util.Locale;

/**
 * Counts for display: below ten thousand as is, above in 萬 with one decimal.
 */
public class NumberUtils {

    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f萬", count / 10000f);
    }
}
