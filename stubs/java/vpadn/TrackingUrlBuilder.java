// Stands in for the Vpon ad SDK's vpadn.TrackingUrlBuilder (a vendor jar, not served): the ad-tracking service is
// not rebuilt; the URL it builds names a placeholder host and is never contacted (HttpSender sends nothing).
package vpadn;

import android.net.Uri;

public final class TrackingUrlBuilder {

    public static String build(String trackingKey, boolean isFirstLaunch) {
        return Uri.parse("https://ats.vpon.example/track").buildUpon()
                .appendQueryParameter("key", trackingKey)
                .appendQueryParameter("first", isFirstLaunch ? "1" : "0")
                .build().toString();
    }
}
