/*
 * File checks that accept null: a null path counts as missing, with size 0.
 */
package com.jalralin.util;

import java.io.File;

public class FileUtil {
	/** 0 when the file is missing. */
	public static long getFileSize(String path) {
		return path == null ? 0 : new File(path).length();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}
}
