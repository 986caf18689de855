// Stands in for firebase-auth's GoogleAuthProvider (com.google.firebase:firebase-auth, not served): makes a
// credential from a Google ID token (or else an access token). Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}
