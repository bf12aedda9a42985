/*
 * Sleeps the calling thread for a random time. It returns true when the sleep completes and false
 * when it is interrupted.
 */
package com.rentania.android.utils;

import java.util.Random;

public class PaThreadUtils {
	private static Random mRandom = new Random();

	public static boolean waitAShortWhile() {
		return waitAWhile(500, 1000);
	}

	public static boolean waitAWhile() {
		return waitAWhile(1000, 2000);
	}

	public static boolean waitALongWhile() {
		return waitAWhile(2000, 4000);
	}

	public static boolean waitAWhile(int minWaitMs, int waitMsRange) {
		// nextInt(waitMsRange) yields 0 to range-1, so waitAWhile(500, 1000) sleeps 500–1499 ms.
		// The range must be positive.
		int milliseconds = minWaitMs + mRandom.nextInt(waitMsRange);
		try {
			Thread.sleep(milliseconds);
			return true;
		} catch (InterruptedException e) {
			// 被打断了，不知道睡了多久什么也不干。
		}
		return false;
	}

}
