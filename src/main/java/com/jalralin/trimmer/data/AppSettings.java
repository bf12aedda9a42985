/*
 * Static helpers over one private SharedPreferences file named "settings". Each setter uses
 * commit, which writes synchronously, so the value is on disk when the call returns but the caller
 * blocks until then.
 */
package com.jalralin.trimmer.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The app's settings: the chosen size, quality and codec, the launch count and where videos go.
 */
public class AppSettings {
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getSaveDir(Context context) {
		// Builds only the path; nothing here creates the folder.
		return new File(Environment.getExternalStorageDirectory(), "VideoTrimmer").getAbsolutePath();
	}

	public static int getQualityIndex(Context context) {
		// Level 0 when nothing has been stored.
		return getPrefs(context).getInt("videoQualityIndex", 0);
	}

	public static void setQualityIndex(Context context, int index) {
		getPrefs(context).edit().putInt("videoQualityIndex", index).commit();
	}

	/** The second preset unless one was chosen. */
	public static int getSizeIndex(Context context) {
		return getPrefs(context).getInt("videoSizeIndex", 1);
	}

	public static void setSizeIndex(Context context, int index) {
		getPrefs(context).edit().putInt("videoSizeIndex", index).commit();
	}

	/** 0 is H.264, any other MPEG-4. */
	public static int getCodecIndex(Context context) {
		return getPrefs(context).getInt("videoCodecIndex", 0);
	}

	public static int getLaunchCount(Context context) {
		return getPrefs(context).getInt("launchCount", 0);
	}

	public static void countLaunch(Context context) {
		// Adds one to the stored count, starting from 0 on the first launch.
		getPrefs(context).edit().putInt("launchCount", getLaunchCount(context) + 1).commit();
	}

	public static void saveFileSource(Context context, FileSourceType type) {
		// Stored by enum constant name, so renaming a constant stops it from matching values
		// stored earlier.
		getPrefs(context).edit().putString("fileSource", type.name()).commit();
	}
}
