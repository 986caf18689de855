// Stands in for Facebook SDK 3's GraphUser (facebook-android-sdk 3.x cannot share the class path with the served
// SDK 4.38.1): the /me user of the local sign-in stand-in, whose id is derived from the session's token.
package com.facebook.model;

public class GraphUser {
    private final String id;

    public GraphUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The local sign-in knows no name. */
    public String getFirstName() {
        return null;
    }
}
