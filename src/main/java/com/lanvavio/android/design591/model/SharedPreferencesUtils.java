/*
 * Wraps the private SharedPreferences file "preferences" for string reads and writes. The
 * constructor opens the file and its editor once, and set writes through that editor with a
 * synchronous commit.
 */
package com.lanvavio.android.design591.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils
{
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
														
	public SharedPreferencesUtils(Context context) {
		init(context, "preferences");
	}

	private void init(Context context, String table) 
	{
		sp = context.getSharedPreferences(table,
					Activity.MODE_PRIVATE);
		editor = sp.edit();					
	}
	
	public String get(String key, String defaultvalue) {
		// Falls back to an empty string, not defaultvalue, when the file was not opened.
		if(sp != null)
		    return sp.getString(key,defaultvalue);
		else 
			return "";
	}
	
	public void set(String key, String value) {
		if(editor != null) {
			editor.putString(key,value);
			editor.commit();
		}
	}

}
