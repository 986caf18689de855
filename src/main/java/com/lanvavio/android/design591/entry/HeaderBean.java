/*
 * Holds an icon as an int, a name, an other String, a type and three boolean flags that start
 * false.
 */
package com.lanvavio.android.design591.entry;

public class HeaderBean {
    public int icon;
    public boolean isTip;
    public String name;
    public String other;
    public int type;
    public boolean isOpen;
    public boolean isSpacing;
}
