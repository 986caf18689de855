// Stands in for firebase-auth's AuthResult (com.google.firebase:firebase-auth, not served): the outcome of a
// sign-in. Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
