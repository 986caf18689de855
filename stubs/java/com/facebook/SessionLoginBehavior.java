// Stands in for Facebook SDK 3's SessionLoginBehavior (facebook-android-sdk 3.x cannot share the class path with
// the served SDK 4.38.1): how a login would be shown. The local sign-in stand-in shows nothing, so it is only kept.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
