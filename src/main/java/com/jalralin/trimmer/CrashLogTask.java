/*
 * Reads the crash file at the given path and stores its text through ErrorStore with a "Crash:"
 * prefix. It then deletes the file and the preference key that points at it.
 */
package com.jalralin.trimmer;

import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.util.ErrorStore;

import java.io.File;
import java.nio.file.Files;

/**
 * Records the crash log that CrashHandler left at the last run, then clears it.
 */
final class CrashLogTask implements Runnable {
	private final MainActivity activity;
	private final String path;

	CrashLogTask(MainActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		File file = new File(path);
		try {
			if (file.isFile()) {
				ErrorStore.record(activity, "Crash:" + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached whether the file was missing, read, or failed to read, so the file and its key
		// are cleared in every case.
		file.delete();
		AppSettings.getPrefs(activity).edit().remove("Crash_Log_File").commit();
	}
}
