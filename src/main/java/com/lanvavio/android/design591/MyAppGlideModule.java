/*
 * Registers no components or options of its own, so Glide's defaults for an AppGlideModule apply.
 */
package com.lanvavio.android.design591;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {}
