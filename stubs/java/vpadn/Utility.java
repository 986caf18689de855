// Stands in for the Vpon ad SDK's vpadn.Utility (a vendor jar, not served): the ad-tracking service is not rebuilt;
// this only names the SharedPreferences file com.evrerio.ats keeps its first-launch flag in.
package vpadn;

import android.content.Context;

public final class Utility {

    public static String getPreferencePrefix(Context context) {
        return context.getPackageName() + ".";
    }
}
