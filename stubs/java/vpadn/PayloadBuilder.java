// Stands in for the Vpon ad SDK's vpadn.PayloadBuilder (a vendor jar, not served): the ad-tracking service is not
// rebuilt; it builds the JSON body a tracking call would carry ("method" Launch, which VponAts turns into
// Conversion on first launch).
package vpadn;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder {

    public static JSONObject build(Context context, double latitude, double longitude, float accuracy,
            String trackingKey) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("method", "Launch");
        payload.put("key", trackingKey);
        payload.put("package", context.getPackageName());
        payload.put("lat", latitude);
        payload.put("lng", longitude);
        payload.put("accuracy", accuracy);
        return payload;
    }
}
