// Stands in for Facebook SDK 3's Request (facebook-android-sdk 3.x cannot share the class path with the served
// SDK 4.38.1): a sign-in stand-in. The /me request is answered on the device: an opened session gives a user whose
// id is derived from its token, a session that is not open gives null. The answer comes on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.UUID;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        final GraphUser user = session != null && session.isOpened()
                ? new GraphUser(UUID.nameUUIDFromBytes(session.getAccessToken().getBytes()).toString()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response());
            }
        });
    }
}
