/*
 * Holds the analytics labels for one screen, as filled in by AntsUtils.getPageEntry.
 */
package com.lanvavio.android.design591.ants;

public class PageEntry {
    public String oName;
    public String oSubName;
    public String aName;
}
