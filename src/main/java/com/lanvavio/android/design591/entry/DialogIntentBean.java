/*
 * Holds a type together with a jump_url and a jump_id, both of which are Strings.
 */
package com.lanvavio.android.design591.entry;

public class DialogIntentBean {
    
    public int type;
    public String jump_url;
    public String jump_id;
}
