/*
 * Builds one shared Volley ImageLoader on first use, on the application context and backed by an
 * in-memory LRU bitmap cache under the keys ImageLoader supplies. loadImage sends every request
 * through it, and getImageListener supplies a callback that puts the result into an ImageView.
 */
package com.lanvavio.android.design591.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanvavio.android.design591.base.BaseDesignApplication;

/**
 * Volley image loading with a memory cache, for the app's lists.
 */
public class ImageCacheManager {

	/**
	 * Created on the first getImageLoader call and kept for the life of the process.
	 */
	private static ImageLoader imageLoader;

	/**
	 * Synchronized so concurrent first calls build only one queue and one cache.
	 */
	private static synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(BaseDesignApplication.getDesignApplication());
			// The budget is one eighth of the VM's maximum heap, in bytes; e.g. a 256 MB limit
			// allows 32 MB of bitmaps.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					(int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Each entry's size in bytes (row bytes times height), so it is measured in
					// the same unit as the budget.
					return value.getRowBytes() * value.getHeight();
				}
			};
			imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	/** Loads the url's picture (at most maxWidth × maxHeight) and hands it to the listener. */
	public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener,
			int maxWidth, int maxHeight) {
		return getImageLoader().get(url, listener, maxWidth, maxHeight);
	}

	/** Shows defaultImage in the view while loading, the picture when it comes, errorImage when it fails. */
	public static ImageLoader.ImageListener getImageListener(final ImageView view, final Drawable defaultImage,
			final Drawable errorImage) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley can call this before the picture arrives, with no bitmap, which is when
				// the default image shows.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImage != null) {
					view.setImageDrawable(defaultImage);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImage != null) {
					view.setImageDrawable(errorImage);
				}
			}
		};
	}
}
