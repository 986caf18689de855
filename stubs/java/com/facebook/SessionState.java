// Stands in for Facebook SDK 3's SessionState (facebook-android-sdk 3.x cannot share the class path with the
// served SDK 4.38.1): the states of a Session. Sign-in stand-in.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
