/*
 * Builds the content URI for the configs table from the scheme, an authority and a path, and
 * defines MIME types for directory and item results.
 */
package com.lanvavio.android.design591.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Provider {
    
    public static final String BASE = "com.lanvavio.android.house591.provider";
    
    public static final String SCHEME = "content://";
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanvavio.house591";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lanvavio.house591";

    public static final class ConfigColumns implements BaseColumns {
        
        public static final String AUTHORITY = BASE + ".configs";
        public static final String PATH = "configs";

        /**
         * The URI repeats "configs" as both the authority suffix and the path.
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
    }
}
