// Stands in for Facebook SDK 3's Response (facebook-android-sdk 3.x cannot share the class path with the served
// SDK 4.38.1): the answer to a Request of the local sign-in stand-in; it carries no error.
package com.facebook;

public class Response {
}
