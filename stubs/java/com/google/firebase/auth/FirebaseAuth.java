// Stands in for firebase-auth's FirebaseAuth (com.google.firebase:firebase-auth, not served): signs in locally with
// the given credential (any non-empty token is accepted) and keeps the current user in memory until signOut.
// Sign-in stand-in; no Firebase service is called.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.getToken())) {
            return Tasks.forException(
                    new IllegalArgumentException("the " + credential.getProvider() + " credential has no token"));
        }
        final FirebaseUser user = new FirebaseUser(credential);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
