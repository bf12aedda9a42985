/*
 * Appends timestamped lines to one file. record and report differ only in the kind word, giving
 * lines like "<millis> report <event>".
 */
package com.jalralin.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

/**
 * The event log: one line an event in events.log of the app's files.
 */
public class ErrorStore {
	public static void record(Context context, String event) {
		append(context, "record", event);
	}

	public static void report(Context context, String event) {
		append(context, "report", event);
	}

	/**
	 * Static synchronized, so writes from different threads in the process do not interleave. The
	 * true flag appends instead of overwriting, and failures are only printed.
	 */
	private static synchronized void append(Context context, String kind, String event) {
		try (FileWriter writer = new FileWriter(getLogFile(context), true)) {
			writer.write(System.currentTimeMillis() + " " + kind + " " + event + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static File getLogFile(Context context) {
		return new File(context.getFilesDir(), "events.log");
	}
}
