// Stands in for firebase-auth's UserInfo (com.google.firebase:firebase-auth, not served): what one sign-in
// provider knows of the user. Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();
}
