/*
 * Shows images in ImageView instances from three kinds of path: http(s) URLs fetched on a
 * background thread and cached by URL under soft references, R.drawable.name strings resolved by
 * resource name, and bare numeric resource ids. loadImage tags the view with its URL and passes a
 * callback to loadDrawable. When the download finishes, a Handler created on the calling thread
 * delivers the drawable, and the callback sets it only if the view still carries that URL tag.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description： 網絡圖片或本地加載控制類
 */
public class ImageLoaderUtils {

    /**
     * 上下文參數
     */
    public Context mContext;

    /**
     * Platform drawables by default; the setters below return this so they can be chained after
     * the constructor.
     */
    protected int loadingImage = android.R.drawable.progress_horizontal;
    protected int erroringImage = android.R.drawable.stat_notify_error;

    /**
     * 網絡圖片緩存
     **/
    private Map<String, SoftReference<Drawable>> mImageCache;

    /**
     * 構造函數
     */
    public ImageLoaderUtils(Context c) {
        mContext = c;
        // Synchronized because download threads write entries while the calling thread reads them.
        mImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    }

    /**
     * 設置加載中的圖片
     *
     * @param fileId 本地資源所在文件的Id
     */
    public ImageLoaderUtils setLoadingImage(int fileId) {
        loadingImage = fileId;
        return this;
    }

    /**
     * 設置加載出錯的顯示圖片
     *
     * @param fileId 本地資源所在文件的Id
     */
    public ImageLoaderUtils setErrorImage(int fileId) {
        erroringImage = fileId;
        return this;
    }

    /**
     * 以listview方式加載圖片
     *
     * @param imagePath 圖片地址（可為網絡或本地路徑）
     * @param imageView ImageView實例對象
     */
    public void loadImage(String imagePath, final ImageView imageView) {

        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(erroringImage);
        } else {
            if (imagePath.indexOf("http://") != -1 || imagePath.indexOf("https://") != -1) {

                boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
                if (imagePath != null && !imagePath.equals("") && isNetworkAvailable) {
                    // The URL tag lets the callback check, when the download finishes, that this
                    // view still shows the same path.
                    imageView.setTag(imagePath);
                    // Loading image
                    Drawable cachedImage = loadDrawable(imagePath, new ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // If the view was reused for another path, findViewWithTag returns
                            // null and the call below throws into the empty catch, leaving the
                            // view untouched; a null drawable on a matching view gets the error
                            // image.
                            ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imageUrl);
                            if (imageViewByTag != null && imageDrawable != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            } else {
                                try {
                                    imageViewByTag.setImageResource(erroringImage);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });

                    // The loading image is replaced at once when the cache holds a live drawable,
                    // in which case no download runs.
                    imageView.setImageResource(loadingImage);
                    if (cachedImage != null) {
                        imageView.setImageDrawable(cachedImage);
                    }
                } else {
                    imageView.setTag(imagePath);
                    imageView.setImageResource(erroringImage);
                }
            } else {

                if (imagePath.contains("R.drawable.")) {

                    String imageName = imagePath.replace("R.drawable.", "");
                    // For R.drawable.icon this looks up the drawable named icon in the app
                    // package.
                    int icon = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
                    imageView.setImageResource(icon);
                } else {

                    // A path without a slash is tried as a numeric resource id; anything with a
                    // slash, like a file path, gets the error image.
                    if (imagePath.indexOf("/") == -1) {
                        try {
                            int res = Integer.parseInt(imagePath);
                            imageView.setImageDrawable(mContext.getResources().getDrawable(res));
                        } catch (Exception e) {
                            imageView.setImageResource(erroringImage);
                        }
                    } else {
                        imageView.setImageResource(erroringImage);
                    }
                }
            }
        }
    }

    /**
     * 用於手動調取加載圖片（非listview方式）
     *
     * @param imageUrl 圖片地址（這裡只有針對網絡圖片）
     * @param callback 圖片獲取後回調接口
     * @return 緩存中的圖片，沒有則為null
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {

        // Returns a cached drawable only; on a miss it returns null and the callback later
        // receives the download result.
        Drawable result = null;

        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
        // Here the scheme must start the string; otherwise, or with no network, nothing is fetched
        // and the callback is never called.
        if (imageUrl != null && !imageUrl.equals("") && (imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) && isNetworkAvailable) {

            if (mImageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
                // A soft reference can be cleared under memory pressure; a cleared entry is
                // fetched again and overwritten.
                if (softReference.get() != null) {
                    return softReference.get();
                }
            }
            // Created on the calling thread without an explicit Looper, so that thread needs a
            // Looper, and the callback runs on it.
            final Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    callback.imageLoaded((Drawable) message.obj, imageUrl);
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromUrl(imageUrl);
                    // Whatever loadImageFromUrl returned, null included, is cached and passed on.
                    mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }.start();
        }
        return result;
    }

    /**
     * 通過URL獲取圖片數據再轉爲Drawable實例
     *
     * @param url 圖片地址(網絡)
     * @return Drawable對象
     */
    public static Drawable loadImageFromUrl(String url) {
        URL m;
        InputStream i = null;
        try {
            m = new URL(url);
            i = (InputStream) m.getContent();
        } catch (MalformedURLException e1) {

            e1.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(i, "src");
        if (i != null) {
            try {
                i.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * @Description： 圖片獲取後回調接口
     */
    public interface ImageCallback {
        /**
         * Called on the thread that called loadDrawable, with the drawable fetched for imageUrl.
         */
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
