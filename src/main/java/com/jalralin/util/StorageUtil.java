/*
 * Returns the free space the app can use at a path, and reports any StatFs failure as 0 bytes.
 */
package com.jalralin.util;

import android.os.StatFs;

public class StorageUtil {
	/** 0 when the path can't be read. */
	public static long getAvailableBytes(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}
}
