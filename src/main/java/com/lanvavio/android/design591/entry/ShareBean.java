/*
 * Holds a share option's int type, its name and an int image.
 */
package com.lanvavio.android.design591.entry;

public class ShareBean {
    public int type;
    public String name;
    public int image;

}
