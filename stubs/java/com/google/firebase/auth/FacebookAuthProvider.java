// Stands in for firebase-auth's FacebookAuthProvider (com.google.firebase:firebase-auth, not served): makes a
// credential from a Facebook access token. Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
