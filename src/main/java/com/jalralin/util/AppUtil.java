/*
 * Static helpers for finding the newest video in the media store, turning Uris into paths, making
 * the save and crash folders, rounding to even sizes, showing toasts from any thread and splitting
 * off file extensions. None of them keeps state. loadLatestMedia only sets the sink's pending Uri,
 * so the caller must still call update before getLatestUri sees it.
 */
package com.jalralin.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.trimmer.data.MediaInfoSink;

import java.io.File;

public class AppUtil {

	/**
	 * Finds the newest row of the media table and hands its file to the sink as pending; false when
	 * the table is empty or can't be read.
	 */
	public static boolean loadLatestMedia(Context context, Uri table, MediaInfoSink sink) {
		// Asks only for the _data column, sorted by DATE_ADDED descending, so the first usable row
		// is the newest.
		try (Cursor cursor = context.getContentResolver().query(table, new String[] { MediaStore.MediaColumns.DATA },
				null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows with no path or whose file no longer exists, so an older existing
				// file can win over a newer deleted one.
				if (path != null && new File(path).isFile()) {
					sink.setPendingUri(Uri.fromFile(new File(path)));
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void ensureStorageDir(Context context) {
		// mkdirs also creates missing parent folders, and its result is ignored.
		new File(AppSettings.getSaveDir(context)).mkdirs();
	}

	/**
	 * The file path behind a file Uri, or the media store's _data of a content Uri; null when none.
	 */
	public static String getRealPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A Uri with no scheme is treated as a plain path.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
				null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int roundToEven(double value) {
		// Halves, rounds half up, then doubles: 241 gives 242, 239 gives 240 and 238.9 gives 238.
		return (int) Math.round(value / 2.0) * 2;
	}

	/** Safe from any thread: the toast is shown on the main thread. */
	public static void showLongToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static String getFileExtension(String path) {
		if (path == null || path.lastIndexOf('.') < 0) {
			return "";
		}
		// Returns the text after the last dot, so "a.b.mp4" gives "mp4" and a path ending in a dot
		// gives an empty string.
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public static String getCrashDir(Context context) {
		return new File(context.getFilesDir(), "crash").getAbsolutePath();
	}
}
