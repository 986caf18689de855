// Stands in for Facebook SDK 3's com.facebook.widget.LoginButton (facebook-android-sdk 3.x cannot share the class
// path with the served SDK 4.38.1, whose button lives in com.facebook.login.widget): a sign-in stand-in. A tap
// opens the active session locally (or closes it when open) and reports the /me user; the listener set with
// setOnClickListener runs too.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {
    private OnClickListener externalListener;
    private UserInfoChangedCallback userInfoChangedCallback;
    private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
    private List<String> readPermissions;
    private Fragment fragment;

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSession();
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    /**
     * Unlike the SDK's button, which shows Facebook's login with the stored login behavior, read
     * permissions and fragment, a tap here ignores all three. It opens or closes the session
     * locally, with no dialog and no permission request.
     */
    private void toggleSession() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            session.openLocally();
        }
        if (userInfoChangedCallback != null) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    userInfoChangedCallback.onUserInfoFetched(user);
                }
            }).executeAsync();
        }
    }
}
