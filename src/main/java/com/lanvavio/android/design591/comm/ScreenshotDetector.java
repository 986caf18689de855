/*
 * Detects screenshots by watching the external images collection in MediaStore. startObserving
 * registers an observer; on each change, if storage permission is granted, it stores the changed
 * uri and checkLatestScreenshot queries its newest row. A row counts as a screenshot when its path
 * contains one of three keywords and its DATE_ADDED is within 10 seconds of now; then
 * screenshotPath is set and the callback fires. stopObserving needs startObserving to have run
 * first, since it uses the resolver and observer set there.
 */
package com.lanvavio.android.design591.comm;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class ScreenshotDetector {
    private static final String[] imageProjection = {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.Media.DATE_ADDED
    };
    private static final String EXTERNAL_CONTENT_URI_STRING = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private final Activity activity;
    private ContentResolver contentResolver;
    private ContentObserver contentObserver;
    private ScreenShotCallBackLinener callback;
    /**
     * screenshotUri is replaced on every permitted change and screenshotPath only on a detection,
     * so read them inside onScreenshotTaken.
     */
    public Uri screenshotUri;
    public String screenshotPath;

    public ScreenshotDetector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both arguments are in seconds, and the absolute difference also accepts dates slightly ahead
     * of now: with now at 1000, dates of 995 or 1008 pass and 1011 fails.
     */
    private static boolean isWithinSeconds(long currentTime, long dateTime) {
        return Math.abs(currentTime - dateTime) <= 10;
    }

    private static boolean isScreenshotName(String imagePath) {
        // Lower-casing lets names like "Screenshot_..." match; the two Chinese keywords are
        // unaffected by it.
        imagePath = imagePath.toLowerCase();
        return imagePath.contains("screenshot") || imagePath.contains("截屏") || imagePath.contains("截图");
    }

    public void startObserving() {
        contentResolver = activity.getContentResolver();
        // With a null Handler, onChange is not posted to the main thread, so the callback must not
        // assume it runs on the UI thread.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, final Uri uri) {
                Log.d("ScreenshotDetector", "onChange: " + selfChange + ", " + uri.toString());
                if (CommOperationUtil.checkStoragePermission(activity)) {
                    screenshotUri = uri;
                    checkLatestScreenshot();
                }
                super.onChange(selfChange, uri);
            }
        };

        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }


    public void setCallback(ScreenShotCallBackLinener callback) {
        this.callback = callback;
    }

    public void checkLatestScreenshot() {
        if (screenshotUri != null && screenshotUri.toString().startsWith(EXTERNAL_CONTENT_URI_STRING)) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(screenshotUri, imageProjection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    long imageDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    // DATE_ADDED is in seconds, so the current time is converted from milliseconds
                    // before the comparison.
                    long currentTime = System.currentTimeMillis() / 1000;
                    Log.d("ScreenshotDetector", "path: " + imagePath + ", dateAdded: " + imageDate + ", currentTime: " + currentTime);
                    if (isScreenshotName(imagePath) && isWithinSeconds(currentTime, imageDate)) {
                        if (callback != null) {
                            screenshotPath = imagePath;
                            callback.onScreenshotTaken();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("ScreenshotDetector", "open cursor fail");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void stopObserving() {
        contentResolver.unregisterContentObserver(contentObserver);
    }

    //截屏回调
    public interface ScreenShotCallBackLinener {
        void onScreenshotTaken();
    }
}
