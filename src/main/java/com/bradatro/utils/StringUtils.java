package com.bradatro.utils;

import java.util.regex.Pattern;

/**
 * Text checks.
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Whether the text is meant as an e-mail address (it holds an @), valid or not.
     */
    public static boolean looksLikeEmail(String text) {
        return text != null && text.contains("@");
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Whether the text is made of digits only (and is not empty).
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
