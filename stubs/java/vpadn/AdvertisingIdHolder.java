// Stands in for the Vpon ad SDK's vpadn.AdvertisingIdHolder (a vendor jar, not served): the ad-tracking service is
// not rebuilt; no advertising id is read (Google Play services' ad-id client is not asked), so it answers "".
package vpadn;

import android.content.Context;

public final class AdvertisingIdHolder {
    private static final AdvertisingIdHolder INSTANCE = new AdvertisingIdHolder();

    public static AdvertisingIdHolder instance() {
        return INSTANCE;
    }

    public String getAdvertisingId(Context context) {
        return "";
    }
}
