/*
 * Models the home filter menu, where data holds five lists of HomeMenuSubItem for space, style,
 * size, kind and budget. Each list stays null until assigned.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class HomeMenu {
    public String info;
    public int status;
    public DataBean data;

    public static class DataBean {

        public ArrayList<HomeMenuSubItem> space;
        public ArrayList<HomeMenuSubItem> style;
        public ArrayList<HomeMenuSubItem> size;
        public ArrayList<HomeMenuSubItem> kind;
        public ArrayList<HomeMenuSubItem> budget;
    }
}
