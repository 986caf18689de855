// Stands in for firebase-auth's AuthCredential (com.google.firebase:firebase-auth, not served): the provider and
// the token a user signs in with. Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    String getToken() {
        return token;
    }
}
