/*
 * Drives MainActivity's size and quality popup menus, its custom quality dialog and several of its
 * private helpers under Robolectric. Each test starts by launching through AppHarness with a
 * sample video. A menu is opened by clicking its button and then answered through choose, which
 * always acts on the most recent popup, so a click must come before each choice. Private fields
 * and methods are reached by reflection, so the names here must match MainActivity's. Each
 * selection is checked both on screen and in AppSettings, where the chosen index is expected to
 * persist.
 */
package com.jalralin.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.trimmer.data.VideoPresets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * Fires the latest popup's click listener directly with the item at index, as a tap would.
	 * ShadowPopupMenu returns the last shown popup, so the menu button must be clicked first.
	 */
	static void choose(int index) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
	}

	/**
	 * Reads a private field by name and unboxes the generic result to int, so the field must hold
	 * an int.
	 */
	static int field(MainActivity activity, String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	@Test
	public void sizeMenuSetsLabelAndTargetKeepsChoiceAndNeverExceedsSource() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("size.mp4"));
		TextView label = (TextView) activity.findViewById(R.id.text_video_size);
		activity.findViewById(R.id.btn_video_size).performClick();
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(VideoPresets.sizeLabels.length, menu.size());
		// Index 4 is expected to give the 240P preset, 320 by 240, and to be saved as the size
		// index.
		choose(4);
		assertEquals("240P", label.getText().toString());
		assertEquals(320, field(activity, "targetWidth"));
		assertEquals(240, field(activity, "targetHeight"));
		assertEquals(4, AppSettings.getSizeIndex(activity));

		activity.findViewById(R.id.btn_video_size).performClick();
		// Index 0 is expected to come out as 360P and 480 wide, which matches the sample's
		// 360-pixel shorter side instead of exceeding it.
		choose(0);
		assertEquals("360P", label.getText().toString());
		assertEquals(480, field(activity, "targetWidth"));

		activity.findViewById(R.id.btn_video_size).performClick();
		// The index one past the last size value is the Original entry, so sizeLabels holds one
		// more label than sizeValues. Original keeps the source height of 360.
		choose(VideoPresets.sizeValues.length);
		assertEquals("Original", label.getText().toString());
		assertEquals(360, field(activity, "targetHeight"));
	}

	@Test
	public void qualityLevelsAndCustomDialog() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("quality.mp4"));
		activity.findViewById(R.id.btn_video_quality).performClick();
		// Level 2 is High. Its bit rate is kept so the test can show that a cancelled custom
		// dialog leaves it unchanged.
		choose(2);
		assertEquals("High", activity.videoQualityText.getText().toString());
		assertEquals(2, AppSettings.getQualityIndex(activity));
		int high = field(activity, "targetBitRate");

		activity.findViewById(R.id.btn_video_quality).performClick();
		// Item 3 opens the custom dialog instead of applying a level at once.
		choose(3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView size = (TextView) dialog.findViewById(R.id.calculated_file_size);
		String before = size.getText().toString();
		((SeekBar) dialog.findViewById(R.id.video_quality_seekbar)).setProgress(0);
		// Moving the seek bar to 0 must update the calculated size text while the dialog is still
		// open, before any button is pressed.
		assertNotEquals(before, size.getText().toString());
		// Cancel closes the dialog and must leave both the label and the target bit rate at their
		// High values.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("High", activity.videoQualityText.getText().toString());
		assertEquals(high, field(activity, "targetBitRate"));

		activity.findViewById(R.id.btn_video_quality).performClick();
		choose(3);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.video_quality_seekbar)).setProgress(100);
		// OK at progress 100 applies the custom rate: the label becomes Custom, targetBitRate
		// takes customBitRate, and index 3 is saved.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("Custom", activity.videoQualityText.getText().toString());
		assertEquals(activity.customBitRate, field(activity, "targetBitRate"));
		assertEquals(3, AppSettings.getQualityIndex(activity));
	}

	@Test
	public void formatsTimeAndFileSize() {
		// 65000 ms is 65 s and prints as 01:05. 3725000 ms is 3725 s, which is one hour, two
		// minutes and five seconds, so an hours field is added.
		assertEquals("01:05", ReflectionHelpers.callStaticMethod(MainActivity.class, "formatTime", ClassParameter.from(long.class, 65000L)));
		assertEquals("01:02:05", ReflectionHelpers.callStaticMethod(MainActivity.class, "formatTime", ClassParameter.from(long.class, 3725000L)));
		// 5767168 bytes is exactly 5.5 times 1048576 and shows as 5.5M. 15990000 bytes is about
		// 15.25 such units and shows as 15M with no fraction.
		assertEquals("5.5M", MainActivity.formatFileSize(5767168));
		assertEquals("15M", MainActivity.formatFileSize(15990000));
	}

	/**
	 * Sets bitsPerPixel before calling the private estimateBitRate, because the estimate reads
	 * that field. Both act on the same activity, so each later call sees the last value set.
	 */
	static int estimate(MainActivity activity, float bitsPerPixel, int level) {
		ReflectionHelpers.setField(activity, "bitsPerPixel", bitsPerPixel);
		return ReflectionHelpers.callInstanceMethod(activity, "estimateBitRate", ClassParameter.from(int.class, level));
	}

	@Test
	public void estimateBitRateLiftsLowRatesAndCapsDensity() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("estimate.mp4"));
		// A 480 by 360 target gives 172800 pixels, the base for every estimate below.
		ReflectionHelpers.setField(activity, "targetWidth", 480);
		ReflectionHelpers.setField(activity, "targetHeight", 360);
		// 0.001 * 172800 * 0.5 = 86, lifted to 86 * 0.9 + 30.
		assertEquals((int) (86 * 0.9 + 30), estimate(activity, 0.001f, 0));
		// With bitsPerPixel set to 1, level 2 uses the fixed density 0.0026855469 times the pixel
		// count, so a high density is capped.
		assertEquals((int) (0.0026855469f * 480 * 360 * 1.0f), estimate(activity, 1f, 2));
		// Level 3 is expected to return 0 from the estimate.
		assertEquals(0, estimate(activity, 1f, 3));
	}

	/**
	 * Reads a private int field of the activity's videoEditor, which initVideo fills in.
	 */
	static int editorField(MainActivity activity, String name) {
		return ReflectionHelpers.getField(activity.videoEditor, name);
	}

	@Test
	public void initVideoSplitsTargetBetweenAudioAndVideo() throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo("split.mp4"));
		// An output path in the files directory is set before the loop, and every initVideo call
		// is expected to return true with it.
		activity.savedVideoPath = activity.getFilesDir() + "/out.mp4";
		// Each row holds a target bit rate, then the expected audio sample rate, audio bit rate
		// and video bit rate. The video share is the target minus the audio rate, for example 1000
		// - 100 = 900, 200 - 30 = 170 and 5000 - 256 = 4744. The lowest target drops the sample
		// rate to 22050 Hz.
		int[][] cases = { { 1000, 44100, 100, 900 }, { 200, 22050, 30, 170 }, { 5000, 44100, 256, 4744 } };
		for (int[] c : cases) {
			ReflectionHelpers.setField(activity, "targetBitRate", c[0]);
			assertEquals(true, ReflectionHelpers.callInstanceMethod(activity, "initVideo"));
			assertEquals(c[1], editorField(activity, "audioSampleRate"));
			assertEquals(c[2], editorField(activity, "audioBitRate"));
			assertEquals(c[3], editorField(activity, "videoBitRate"));
		}
	}
}
