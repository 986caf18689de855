/*
 * Wraps a list of UpEntry events; list stays null until it is assigned.
 */
package com.lanvavio.android.design591.ants;

import java.util.ArrayList;

public class UpEntrys {
    public ArrayList<UpEntry> list;

}
