/*
 * Robolectric helpers for the app tests. sampleVideo and registerMedia put a video on the test
 * device and give ShadowMediaPlayer its duration. launch starts MainActivity through setup and
 * then supplies the TextureView's surface, and idle and idleUntil run queued main-looper work. A
 * video's Uri must be registered before the activity opens it, so that the player reports its
 * length.
 */
package com.jalralin.trimmer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part for the app under Robolectric: a video on the device, the media player's facts
 * about it, the display's surface, and the main looper's turns.
 */
public class AppHarness {
	/**
	 * The duration the media player reports for the sample, in ms.
	 */
	public static final int SAMPLE_DURATION_MS = 2000;

	/** Copies the sample video (480x360, 2 s) to the device and tells the media player of it. */
	public static File sampleVideo(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (InputStream in = AppHarness.class.getResourceAsStream("/sample.mp4")) {
			// REPLACE_EXISTING lets several tests reuse the same file name.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		registerMedia(Uri.fromFile(file), SAMPLE_DURATION_MS);
		return file;
	}

	public static void registerMedia(Uri uri, int durationMs) {
		Context context = RuntimeEnvironment.getApplication();
		// MediaInfo with no preparation delay, so preparing completes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri, null),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	public static ActivityController<MainActivity> launch(Intent intent) {
		// setup runs create, start, postCreate, resume and visible before the surface is given.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		giveSurface(controller.get());
		return controller;
	}

	public static MainActivity launchWith(File video) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The video is passed in the filePath extra as a file Uri string.
		intent.putExtra("filePath", Uri.fromFile(video).toString());
		return launch(intent).get();
	}

	/** A TextureView never gets its SurfaceTexture here: the display's part gives one. */
	public static void giveSurface(MainActivity activity) {
		TextureView texture = find(activity.trimView, TextureView.class);
		// Calls the listener directly with a 480x360 size that matches the sample. If trimView
		// holds no TextureView, or no listener is set, this throws a NullPointerException.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 360);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or 20 s pass. */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Does not fail on timeout and leaves that to the caller's asserts. Sleeping 20 ms between
		// turns lets worker threads move on.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		// One last turn runs whatever the final pass posted.
		idle();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first and checks the view itself first, returning null when nothing
		// matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
