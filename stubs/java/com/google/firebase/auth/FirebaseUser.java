// Stands in for firebase-auth's FirebaseUser (com.google.firebase:firebase-auth, not served): the signed-in user,
// built locally from the credential (a uid derived from the provider and token; no name, photo or e-mail, since
// no provider is asked). Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String providerId;

    FirebaseUser(AuthCredential credential) {
        providerId = credential.getProvider();
        uid = UUID.nameUUIDFromBytes((providerId + ":" + credential.getToken()).getBytes()).toString();
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    /** One entry: the provider the user signed in with. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }
}
