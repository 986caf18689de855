// Stands in for the Vpon ad SDK's vpadn.LocationTracker (a vendor jar, not served): the ad-tracking service is not
// rebuilt; no location is tracked, so getLastLocation() is null and the tracking payload carries 0, 0.
package vpadn;

import android.content.Context;
import android.location.Location;

public final class LocationTracker {
    private static LocationTracker instance;

    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public void start() {
    }

    public Location getLastLocation() {
        return null;
    }
}
