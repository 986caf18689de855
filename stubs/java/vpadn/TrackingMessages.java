// Stands in for the Vpon ad SDK's vpadn.TrackingMessages (a vendor jar, not served): the ad-tracking service is not
// rebuilt; it checks the tracking key and logs failed statuses.
package vpadn;

import android.text.TextUtils;
import android.util.Log;

public final class TrackingMessages {

    /** A warning for a missing tracking key, else "". */
    public static String checkTrackingKey(String trackingKey) {
        return TextUtils.isEmpty(trackingKey) ? "The tracking key is empty." : "";
    }

    public static void reportStatus(int statusCode) {
        Log.w("VPADN-ATS", "tracking failed, status " + statusCode);
    }
}
