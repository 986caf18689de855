/*
 * Sends one tracking payload to a remote server per tracker() call and reports the server's status
 * to an optional listener. tracker() first passes any key warning to the listener. A background
 * thread then loads the advertising ID and posts back to the main thread, which reads the
 * first-launch flag, builds the URL and starts UploadTask. UploadTask stores the last location in
 * this instance's fields, builds the JSON, posts it and parses the X-ADON-STATUS header into an
 * integer. onPostExecute clears the first-launch flag on a non-negative status and calls success
 * or fail.
 */
package com.evrerio.ats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.json.JSONObject;

import vpadn.AdvertisingIdHolder;
import vpadn.HttpSender;
import vpadn.LocationTracker;
import vpadn.PayloadBuilder;
import vpadn.TrackingMessages;
import vpadn.TrackingUrlBuilder;

/**
 * This class is used to send payload to VPON server
 * 
 */
public final class VponAts {

	/**
	 * The key is checked by TrackingMessages, then used both to build the URL and in the payload.
	 */
	private String trackingKey = "";

	private Context context;
	private VponAtsListener listener;

	// last read location
	double latitude = 0;
	/**
	 * Written by sendRequest on the background thread just before each payload is built.
	 */
	double longitude = 0;
	float accuracy = 0;

	/**
	 * Creates the tracker and starts the location tracking
	 */
	public VponAts(Context context, String trackingKey, VponAtsListener listener) {
		super();
		this.context = context;
		this.trackingKey = trackingKey;
		this.listener = listener;

		// A failure to start location tracking, such as a missing permission, only logs a warning;
		// uploads then carry zeros for location.
		try {
			LocationTracker.getInstance(context).start();
		} catch (Exception e) {
			Log.w(LT,
					"AdManager Permission:No android.permission.ACCESS_FINE_LOCATION");
		}

	}

	/**
	 * doing upload relation track number to VPON server
	 */

	public final void tracker() {

		String warning = TrackingMessages.checkTrackingKey(this.trackingKey);
		if (warning != "" && listener != null) {
			// The warning is only reported; the upload still goes ahead.
			listener.onVponAtsWarning(warning);
		} 
		// Final locals let the anonymous Runnables below reach the context and this instance.
		final Context context=this.context;
		final VponAts vponAts=this;
		// Posted to the main looper, so the UploadTask is created and executed on the main thread.
		final Runnable uploadRunnable = new Runnable() {

			@Override
			public void run() {

				// Read here to choose the URL and the payload's method; onPostExecute reads it
				// again before clearing it.
				boolean isFirstLaunch = StorageSharedPreference.isFirstLaunch(vponAts.context);

				String postURL = TrackingUrlBuilder.build(vponAts.trackingKey, isFirstLaunch);
				
				vponAts.new UploadTask().execute(postURL, vponAts.trackingKey, isFirstLaunch);
				
			}
		};

		// The advertising-ID lookup runs off the main thread; if it fails, the error is logged and
		// the upload is still posted.
		Thread getAdvtID = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					AdvertisingIdHolder.instance().getAdvertisingId(context);

				} catch (Exception e) {
					Log.e(LT,
							"AdvertisingIdHolder.instance().getAdvertisingId(mc); return Exception",
							e);
				}

				try {

					// A Handler on the main looper hands uploadRunnable back to the main thread.
					new Handler(context.getMainLooper()).post(uploadRunnable);

				} catch (Exception e) {
					Log.e(LT, "go back main thread throw Exception", e);
				}
			}
		});

		getAdvtID.start();
	}
	
	public static final String LT = "VPADN-ATS";

	/**
	 * Params are URL, tracking key and first-launch flag, in that order; the result is the Integer
	 * status from sendRequest.
	 */
	class UploadTask extends AsyncTask<Object, Object, Object> {
		private VponAts vponAts = VponAts.this;

		@Override
		protected Object doInBackground(Object... params) {

			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(Object result) {

			// sendRequest always returns a non-null Integer, -1002 when any step throws.
			int iStatusCode = (Integer) result;

			// Any non-negative status, for example 0 or 200, counts as success; -1002 from a
			// failed request takes the fail branch.
			if (iStatusCode >= 0) {
				
				// The flag is cleared only after success, so a failed first upload is sent again
				// as a conversion on the next tracker() call.
				boolean isFirstLaunch = StorageSharedPreference.isFirstLaunch(vponAts.context);
				if(isFirstLaunch){
					StorageSharedPreference.markFirstLaunchDone(vponAts.context);
				}
				if (null != listener)
					listener.onVponAtsSuccess(String.valueOf(iStatusCode));
			} else {
				TrackingMessages.reportStatus(iStatusCode);
				if (null != listener)
					listener.onVponAtsFail(String.valueOf(iStatusCode));
			}

		}

		private Integer sendRequest(Object... params) {

			// Returned unchanged when any exception stops the request before the status header is
			// parsed.
			int iResponseCode = -1002;

			String postURL = (String) params[0];
			String trackingKey = (String) params[1];
			boolean isFirstLaunch = (Boolean) params[2];

			try {

				// use the current location, or zeros when none is known
				if (LocationTracker.getInstance(vponAts.context).getLastLocation() != null) {
					vponAts.latitude = LocationTracker.getInstance(vponAts.context).getLastLocation().getLatitude();

					vponAts.longitude = LocationTracker.getInstance(vponAts.context).getLastLocation().getLongitude();

					vponAts.accuracy = LocationTracker.getInstance(vponAts.context).getLastLocation().getAccuracy();
				} else {
					vponAts.latitude = 0;
					vponAts.longitude = 0;
					vponAts.accuracy = 0;
				}

				JSONObject sendjSon = PayloadBuilder.build(vponAts.context, vponAts.latitude, vponAts.longitude,
						vponAts.accuracy, trackingKey);
				// On first launch the payload's method is replaced with Conversion.
				if (isFirstLaunch) {
					sendjSon.remove("method");
					sendjSon.put("method", "Conversion");
				}
				Log.i(LT, "JSON:" + sendjSon.toString() + "\n");

				Log.i(LT, "url: " + postURL + "\n");

				Log.i(LT, "key: " + trackingKey + "\n");

				HttpResponse httpResponse;

				httpResponse = HttpSender.getInstance().post(sendjSon.toString(), postURL,
						AppConfig.SDKVERSION);

				Header[] headers = httpResponse.getAllHeaders();
				for (Header info : headers) {
					Log.i(LT, "response header:" + info.getValue());
				}
				// If the header is absent, getLastHeader returns null and the resulting exception
				// is caught; a non-numeric value throws NumberFormatException, which is also
				// caught. Either case leaves -1002.
				String responseStatusString = httpResponse
						.getLastHeader("X-ADON-STATUS").getValue();

				iResponseCode = Integer.valueOf(responseStatusString);

			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ServiceUnavailableException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every caught exception only prints a stack trace, so callers see failure just
			// through the returned code.
			return iResponseCode;
		}

	}
	

}
