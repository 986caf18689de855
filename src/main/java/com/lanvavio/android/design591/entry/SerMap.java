package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries the home list's request parameters to the detail screen through an Intent extra.
 */
public class SerMap implements Serializable {
    public HashMap<String, String> hashMap;
}
