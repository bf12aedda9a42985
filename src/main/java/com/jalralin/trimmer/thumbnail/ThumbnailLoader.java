/*
 * Opens the video at the Uri's path with FFmpeg, grabs the first image frame and turns it into an
 * Android bitmap.
 */
package com.jalralin.trimmer.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

/**
 * Makes a thumbnail from the first frame of a video file.
 */
public class ThumbnailLoader {

	/** null when the Uri is no readable video file. */
	public static Bitmap load(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return null;
		}
		// Try-with-resources closes the grabber on every path, including a null frame and a thrown
		// error.
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(uri.getPath())) {
			grabber.start();
			Frame frame = grabber.grabImage();
			Bitmap bitmap = frame == null ? null : new AndroidFrameConverter().convert(frame);
			// Hands back an immutable ARGB_8888 copy rather than the converter's own bitmap.
			return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
