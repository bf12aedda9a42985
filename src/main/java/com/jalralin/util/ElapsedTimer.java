/*
 * A process-wide singleton whose clock starts when it is first created. If logElapsed is that
 * first call, it reports about 0 ms.
 */
package com.jalralin.util;

/**
 * Times a load: the first getInstance starts the clock, stop ends it.
 */
public class ElapsedTimer {
	private static ElapsedTimer instance;
	private final long startTime = System.currentTimeMillis();
	private long stopTime = 0;

	public static synchronized ElapsedTimer getInstance() {
		if (instance == null) {
			instance = new ElapsedTimer();
		}
		return instance;
	}

	public static void logElapsed(String label) {
		DebugLogger.log("ElapsedTimer", label + ":" + (System.currentTimeMillis() - getInstance().startTime) + "ms");
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	/**
	 * Keeps growing until stop is called. After stop, a timer started at 1000 ms and stopped at
	 * 3500 ms gives 2.5.
	 */
	public double elapsedSeconds() {
		return ((stopTime != 0 ? stopTime : System.currentTimeMillis()) - startTime) / 1000.0;
	}
}
