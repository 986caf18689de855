/*
 * A lazily created singleton whose methods each start a Glide request on the given context through
 * GlideApp. They add, as needed, a placeholder or a rounded-corner transformation, or deliver a
 * Bitmap to a target instead of an ImageView.
 */
package com.lanvavio.android.design591.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bradatro.utils.SizeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanvavio.android.design591.GlideApp;

/**
 * The app's image loads, all through GlideApp.
 */
public class GlideUtils {
    private static GlideUtils instance;

    private GlideUtils() {
    }

    /**
     * Synchronized so two first callers cannot create separate instances.
     */
    public static synchronized GlideUtils getInstance() {
        if (instance == null) {
            instance = new GlideUtils();
        }
        return instance;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        GlideApp.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    /**
     * mode is the corner radius in dp (company logos use 3).
     */
    public void loadImageWithMode(Context context, String url, ImageView imageView, int mode, @DrawableRes int placeholder) {
        // The radius is converted from dp to px because RoundedCornersTransformation works in px;
        // margin is 0 and all four corners are rounded.
        GlideApp.with(context).load(url).placeholder(placeholder)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(SizeUtils.dp2px(mode), 0,
                        RoundedCornersTransformation.CornerType.ALL)))
                .into(imageView);
    }

    /**
     * Decodes to a Bitmap and hands it to target, for callers that need the pixels rather than a
     * view.
     */
    public void loadBitmap(Context context, String url, @DrawableRes int placeholder, SimpleTarget<Bitmap> target) {
        GlideApp.with(context).asBitmap().load(url).placeholder(placeholder).into(target);
    }
}
