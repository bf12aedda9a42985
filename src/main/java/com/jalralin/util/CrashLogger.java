/*
 * A bounded in-memory log of the last 50 lines, shared across the process and guarded by the class
 * lock.
 */
package com.jalralin.util;

import java.util.ArrayDeque;

/**
 * Keeps the most recent steps, which CrashHandler writes with a crash.
 */
public class CrashLogger {
	private static final int MAX_LINES = 50;
	private static final ArrayDeque<String> lines = new ArrayDeque<String>();

	public static synchronized void log(String line) {
		if (lines.size() >= MAX_LINES) {
			lines.removeFirst();
		}
		lines.addLast(line);
	}

	public static synchronized String getRecentLines() {
		return String.join("\n", lines);
	}
}
