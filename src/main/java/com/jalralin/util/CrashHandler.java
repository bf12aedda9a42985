/*
 * Captures the default uncaught-exception handler that exists when it is constructed, and passes
 * every crash on to it after writing the log. The log file name carries the crash time in ms, and
 * its path is also stored under Crash_Log_File in the app preferences.
 */
package com.jalralin.util;

import android.content.Context;

import com.jalralin.trimmer.data.AppSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception, with CrashLogger's recent lines and the device, to a log in the
 * crash directory that CrashLogTask picks up at the next start, then hands on to the previous
 * handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		// Keeps the application context, so the handler holds no activity.
		this.context = context.getApplicationContext();
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(AppUtil.getCrashDir(context));
			dir.mkdirs();
			File log = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
			// Writes the device line first, then the recent steps, then the stack trace.
			PrintWriter writer = new PrintWriter(new FileWriter(log));
			writer.println(DeviceInfo.getDeviceInfo(context));
			writer.println(CrashLogger.getRecentLines());
			ex.printStackTrace(writer);
			writer.close();
			// commit, unlike apply, stores the path synchronously, before control passes to the
			// previous handler.
			AppSettings.getPrefs(context).edit().putString("Crash_Log_File", log.getAbsolutePath()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when writing the log failed.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
