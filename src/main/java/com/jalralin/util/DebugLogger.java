/*
 * Sends debug lines to logcat only while MainActivity.isDebug is set, and uses "Trimmer" as the
 * tag when the tag is empty. The tag must not be null.
 */
package com.jalralin.util;

import android.util.Log;

import com.jalralin.trimmer.MainActivity;

public class DebugLogger {
	public static void log(String tag, String msg) {
		if (MainActivity.isDebug) {
			Log.d(tag.isEmpty() ? "Trimmer" : tag, msg);
		}
	}
}
