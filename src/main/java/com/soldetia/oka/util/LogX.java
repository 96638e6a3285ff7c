/*
 * Writes info-level log lines under one tag while enabled, and logs the text NULL in place of a
 * null message.
 */
package com.soldetia.oka.util;

import android.util.Log;

public class LogX {
	public static boolean enabled=true;
	public static final String TAG ="MyOka";
	public static void print(String str){
		if (enabled) {
			if (str==null) {
				str="NULL";
			}
			Log.i(TAG, str);
		}
	}
}
