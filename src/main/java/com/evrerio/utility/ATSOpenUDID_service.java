/*
 * Bound service whose binder handles any transaction code the same way. It echoes the caller's
 * first int, then writes the string saved under openudid in openudid_prefs, or null when none is
 * stored.
 */
package com.evrerio.utility;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class ATSOpenUDID_service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		Binder binder = new Binder(){
			@Override
			public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				SharedPreferences sharedPrefs = ATSOpenUDID_service.this.getSharedPreferences("openudid_prefs", MODE_PRIVATE);
				reply.writeInt(data.readInt());
				reply.writeString(sharedPrefs.getString("openudid", null));
				return true;
        	}
		};
		return binder;
	}
}
