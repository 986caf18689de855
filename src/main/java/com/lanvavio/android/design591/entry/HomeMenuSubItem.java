/*
 * Holds a menu option's id and name, with its total kept both as a String and as the int
 * unformat_total.
 */
package com.lanvavio.android.design591.entry;

public class HomeMenuSubItem {
    public int id;
    public String name;
    public String total;
    public int unformat_total;
}
