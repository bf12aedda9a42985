/*
 * Checks MainActivity's preview screen: loading, play and pause by tapping the surface, rewinding,
 * recovery after an error, trimming with the cut bar, and restoring state after recreation. The
 * trim view's private playState is read by reflection and compared with raw values such as 4, 5, 6
 * and -1, so the tests depend on those exact numbers. Time is advanced on Robolectric's main
 * looper. Where a step finishes asynchronously, AppHarness polls until a condition holds. Touch
 * input is built from raw MotionEvents so that a handle can stay held between drag and release.
 */
package com.jalralin.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.common.VideoCutBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	/**
	 * Reads the trim view's private playState by reflection.
	 */
	static int state(MainActivity activity) {
		return org.robolectric.util.ReflectionHelpers.getField(activity.trimView, "playState");
	}

	/**
	 * Presses at fromX and moves once to toX at a fixed y of 10 without lifting, so the handle
	 * stays held until release. Both events share one timestamp.
	 */
	static void drag(VideoCutBar bar, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
	}

	/**
	 * Ends a drag begun by drag with an up event, keeping y at 10 like the other events.
	 */
	static void release(VideoCutBar bar) {
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
	}

	@Test
	public void loadShowsLoadingThenPreparedRangeAndSizeBoundedBySource() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("load.mp4"));
		// Robolectric's showDialog calls only onCreateDialog(int): the loading dialog is checked here.
		ProgressDialog loading = (ProgressDialog) activity.onCreateDialog(4097, null);
		assertEquals(activity.getString(R.string.video_loading_progress_title),
				org.robolectric.util.ReflectionHelpers.getField(loading, "mMessage").toString());
		// The sample is expected to be 2000 ms long, the figure the playback and trim checks below
		// rely on.
		assertEquals(2000, activity.trimView.getDuration());
		// The sample's shorter side is 360: the kept 640 preset is raised to 360.
		assertEquals(3, activity.videoSizeIndex);
		assertEquals("360P", ((TextView) activity.findViewById(R.id.text_video_size)).getText().toString());
	}

	@Test
	public void tapPlaysAndPausesGotoBeginRewindsAndPlaybackStopsAtClipEnd() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("play.mp4"));
		View surface = activity.trimView.findViewById(R.id.surfaceView_layout);
		// After loading, playState is 5, and each surface tap toggles it between 5 and 4.
		assertEquals(5, state(activity));
		surface.performClick();
		assertEquals(4, state(activity));
		surface.performClick();
		assertEquals(5, state(activity));
		// 500 ms of playback passes before the next tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		surface.performClick();
		activity.trimView.findViewById(R.id.btn_gotobegin).performClick();
		assertEquals(5, state(activity));
		// 2100 ms is past the 2000 ms clip end. idleUntil then waits for playState 6, at which
		// point the control layout must be visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		AppHarness.idleUntil(() -> state(activity) == 6);
		assertEquals(6, state(activity));
		assertEquals(View.VISIBLE, activity.trimView.findViewById(R.id.video_ctrl_layout).getVisibility());

		// A playback error stays an error, and a tap then rebuilds the player and plays.
		MediaPlayer broken = org.robolectric.util.ReflectionHelpers.getField(activity.trimView, "mediaPlayer");
		shadowOf(broken).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(-1, state(activity));
		surface.performClick();
		// The rebuild completes on the looper, so the looper is idled before playState is checked.
		AppHarness.idle();
		assertEquals(5, state(activity));
	}

	@Test
	public void unopenableVideoShowsHintAndChooser() throws Exception {
		File bad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.mp4");
		// An empty file is created so the path exists. The registered IOException then makes the
		// shadow player fail when it is given this file's data source.
		bad.createNewFile();
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(bad), null),
				new IOException("unreadable"));
		MainActivity activity = AppHarness.launchWith(bad);
		// A failed open must show the hint toast and open the chooser dialog.
		assertEquals(activity.getString(R.string.open_video_failed_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.chooseVideoDialog.isShowing());
	}

	@Test
	public void draggingHandlesTrimsTheClipWithinItsBounds() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("trim.mp4"));
		VideoCutBar bar = (VideoCutBar) activity.findViewById(R.id.video_cut_bar);
		TextView time = (TextView) activity.findViewById(R.id.trim_current_time);
		// The usable track is the bar width minus one handle's width. Requiring more than 100
		// pixels keeps the half and quarter positions apart.
		int track = bar.getWidth() - activity.findViewById(R.id.btn_trimleft).getWidth();
		assertTrue(track > 100);
		// Dragging the left handle to half the track maps to about half of 2000 ms. So the start
		// is 1000 within 20 ms and the end stays 2000. During the drag, playState is 6 and the
		// time label shows 00:01.
		drag(bar, 0, track / 2f);
		assertEquals(6, state(activity));
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals(1000, activity.trimView.getStartTime(), 20);
		assertEquals(2000, activity.trimView.getEndTime());
		assertEquals("00:01", time.getText().toString());
		// Releasing the handle hides the current-time label.
		release(bar);
		assertEquals(View.GONE, time.getVisibility());

		// Dragging the right handle to a quarter of the track puts it left of the start at the
		// half mark, so the end is clamped to one millisecond after the start.
		drag(bar, track, track / 4f);
		assertEquals(activity.trimView.getStartTime() + 1, activity.trimView.getEndTime());
		release(bar);
		// Dragging the left handle 50 pixels before the start of the track clamps the start to 0.
		drag(bar, 0, -50);
		assertEquals(0, activity.trimView.getStartTime());
		release(bar);
	}

	@Test
	public void recreatingKeepsVideoClipSizeAndQuality() throws Exception {
		File video = AppHarness.sampleVideo("state.mp4");
		ActivityController<MainActivity> controller = AppHarness.launch(
				new Intent().putExtra("filePath", Uri.fromFile(video).toString()));
		MainActivity activity = controller.get();
		// The clip, size index and quality index are set directly before recreate, so they must
		// survive through the saved instance state.
		activity.onClipChanged(500, 1500);
		activity.videoSizeIndex = 4;
		activity.videoQualityIndex = 2;
		controller.recreate();
		MainActivity recreated = controller.get();
		// The recreated activity gets a surface through AppHarness before its trim view is
		// checked.
		AppHarness.giveSurface(recreated);
		assertEquals(video.getPath(), recreated.inputFilePath);
		assertEquals(500, recreated.trimView.getStartTime());
		assertEquals(1500, recreated.trimView.getEndTime());
		assertEquals(4, recreated.videoSizeIndex);
		// Size index 4 restores as 240P and quality index 2 as High, the same mappings OptionsTest
		// checks.
		assertEquals("240P", ((TextView) recreated.findViewById(R.id.text_video_size)).getText().toString());
		assertEquals("High", recreated.videoQualityText.getText().toString());
	}
}
