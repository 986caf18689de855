/*
 * Holds only a status code and info text from a response.
 */
package com.lanvavio.android.design591.entry;

public class MessageAuthBean {
    public int status;
    public String info;
}
