/*
 * End-to-end tests of compressing the loaded video: output size, codec and length, reuse of an
 * unchanged output, refusal on unmounted or full storage, cancel, the share page, and VideoEditor
 * used on its own. Each test launches MainActivity with a copied sample, marks storage as mounted
 * and gives the save directory set block counts through ShadowStatFs. Compression finishes only as
 * the main looper is run, so tests poll it until normalActionView is visible again. Outputs are
 * recognised by the Video_Zip_ prefix in the save directory.
 */
package com.jalralin.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.common.VideoEditor;
import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.trimmer.data.VideoFileDetails;
import com.jalralin.util.AppUtil;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {

	/**
	 * Mounted state, the save directory and the StatFs stats are set after launch but before any
	 * compress click. freeBlocks is used as both the free and the available count out of 1000000
	 * blocks.
	 */
	static MainActivity loaded(String name, int freeBlocks) throws Exception {
		MainActivity activity = AppHarness.launchWith(AppHarness.sampleVideo(name));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.ensureStorageDir(activity);
		ShadowStatFs.registerStats(AppSettings.getSaveDir(activity), 1000000, freeBlocks, freeBlocks);
		return activity;
	}

	static void compressAndWait(MainActivity activity) throws InterruptedException {
		activity.findViewById(R.id.btn_compress).performClick();
		// The normal action bar coming back is the only sign of completion these tests use, for
		// success, refusal and cancel alike.
		AppHarness.idleUntil(() -> activity.normalActionView.getVisibility() == View.VISIBLE);
	}

	static File[] outputs(MainActivity activity) {
		// listFiles would return null for a missing directory, but loaded has already created it.
		return new File(AppSettings.getSaveDir(activity)).listFiles((dir, name) -> name.startsWith("Video_Zip_"));
	}

	@Test
	public void compressWritesTrimmedClipAtChosenSizeThenSharesAndReuses() throws Exception {
		MainActivity activity = loaded("compress.mp4", 1000000);
		// A clip from 500 to 1500 ms, so the output should last 1000 ms.
		activity.onClipChanged(500, 1500);
		// Index 4 is 240 in sizeValues, and scaling the 480x360 source to a 240 short side gives
		// 320x240.
		activity.videoSizeIndex = 4;
		activity.updateTargetSize();
		activity.findViewById(R.id.btn_compress).performClick();
		// Right after the click, before any idle, the progress dialog and the cancel action are
		// already shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_layout_with_background).getVisibility());
		assertEquals(View.VISIBLE, activity.cancelActionView.getVisibility());
		AppHarness.idleUntil(() -> activity.normalActionView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.dialog_layout_with_background).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.compressing_file_size)).getText().toString().endsWith("M"));

		File output = new File(activity.savedVideoPath);
		assertEquals(output.getName(), outputs(activity)[0].getName());
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output)) {
			grabber.start();
			assertEquals(320, grabber.getImageWidth());
			assertEquals(240, grabber.getImageHeight());
			assertEquals(avcodec.AV_CODEC_ID_H264, grabber.getVideoCodec());
			// getLengthInTime is in microseconds, so 1000000 is the 1000 ms clip, give or take 150
			// ms.
			assertEquals(1000000, grabber.getLengthInTime(), 150000);
		}
		// Finishing opens ShareActivity with the output's details.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		VideoFileDetails details = share.getParcelableExtra("VideoFileDetails");
		assertEquals(320, details.width);
		assertEquals(1000, details.duration);

		// Compressing again with nothing changed must reuse the file: same path, same modification
		// time, still one output, and the share page opens again.
		long written = output.lastModified();
		compressAndWait(activity);
		assertEquals(output.getPath(), activity.savedVideoPath);
		assertEquals(written, output.lastModified());
		assertEquals(1, outputs(activity).length);
		assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Picked through "select" after the 480x360 source, the 320x240 output is sized from itself.
		AppHarness.registerMedia(Uri.fromFile(output), 1000);
		for (String path : new String[] { activity.inputFilePath, output.getPath() }) {
			activity.onActivityResult(2, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
			// Idling after each result lets that load finish before the next one is delivered.
			AppHarness.idle();
		}
		// The expected label and width come from the 320x240 file: its short side of 240 matches
		// sizeLabels[4], and its width stays 320.
		assertEquals("240P", ((TextView) activity.findViewById(R.id.text_video_size)).getText().toString());
		assertEquals(320, OptionsTest.field(activity, "targetWidth"));
	}

	@Test
	public void compressNeedsMountedStorageAndEnoughSpace() throws Exception {
		// Zero free blocks, so the space check fails for any size.
		MainActivity activity = loaded("space.mp4", 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.findViewById(R.id.btn_compress).performClick();
		AppHarness.idle();
		// Unmounted storage is refused before the progress dialog appears.
		assertEquals(activity.getString(R.string.sd_card_not_mounted_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.dialog_layout_with_background).getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2 s at 5000 kbit/s with the 20% margin needs about 1.4 MB.
		activity.videoQualityIndex = 3;
		activity.customBitRate = 5000;
		// computeBitRate is called after setting index 3 and customBitRate, so the new rate counts
		// in the space check.
		activity.computeBitRate();
		compressAndWait(activity);
		// The toast starts with the not-enough-space hint and ends with the needed-space hint
		// formatted with 1.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.sd_card_space_not_enough_hint)));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(String.format(activity.getString(R.string.sd_card_space_needed_hint), 1)));
		// Called directly under the same conditions, saveVideo returns -3, and nothing is written
		// or shared.
		assertEquals(-3, activity.saveVideo());
		assertEquals(0, outputs(activity).length);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelStopsDeletesOutputAndResets() throws Exception {
		MainActivity activity = loaded("cancel.mp4", 1000000);
		activity.findViewById(R.id.btn_compress).performClick();
		// Cancel is clicked before the looper has run, just after the job started.
		activity.findViewById(R.id.btn_cancel).performClick();
		// The title changes to the canceling text at once, and the cleanup follows when the job
		// stops.
		assertEquals(activity.getString(R.string.compressing_dialog_title_canceling),
				((TextView) activity.findViewById(R.id.compressing_dialog_title)).getText().toString());
		AppHarness.idleUntil(() -> activity.normalActionView.getVisibility() == View.VISIBLE);
		// Canceling leaves no partial output and opens no share page.
		assertEquals(0, outputs(activity).length);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.GONE, activity.findViewById(R.id.dialog_layout_with_background).getVisibility());
	}

	@Test
	public void sharePageShowsDetailsAndSendsTheVideo() throws Exception {
		File original = AppHarness.sampleVideo("original.mp4");
		VideoFileDetails details = new VideoFileDetails();
		details.fileName = "original.mp4";
		details.width = 320;
		details.height = 240;
		details.duration = 1500;
		details.rotation = 90;
		// Both paths name the same sample file, so the two sizes shown match.
		Intent intent = new Intent().putExtra("OrgVideoPath", original.getPath())
				.putExtra("SavedVideoPath", original.getPath()).putExtra("VideoFileDetails", details);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		assertEquals("original.mp4", ((TextView) share.findViewById(R.id.share_file_name)).getText().toString());
		assertEquals("0.2M / 0.2M", ((TextView) share.findViewById(R.id.share_file_size)).getText().toString());
		// Rotation 90 swaps the shown dimensions, so the stored 320x240 reads as 240x320.
		assertEquals("240x320", ((TextView) share.findViewById(R.id.share_resolution)).getText().toString());
		// 1500 ms shows as 1.5s.
		assertEquals("1.5s", ((TextView) share.findViewById(R.id.share_duration)).getText().toString());
		share.findViewById(R.id.btn_share).performClick();
		// The started intent wraps the send in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(original), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void editorAppliesCodecCanvasAndTurnsAndFailsOnUnreadableInput() throws Exception {
		MainActivity activity = loaded("editor.mp4", 1000000);
		File out = new File(activity.getFilesDir(), "mpeg4.mp4");
		// Built with null and driven by hand, outside the activity.
		VideoEditor editor = new VideoEditor(null);
		editor.setInputPath(activity.inputFilePath);
		assertTrue(editor.open());
		editor.setOutputPath(out.getPath());
		editor.setClipRange(0, 500);
		// Codec 1 is expected to produce MPEG-4 output.
		editor.setCodec(1);
		editor.setSize(160, 120);
		editor.setWidth(200);
		editor.setHeight(200);
		editor.prepareEditor();
		editor.applyFilters();
		editor.setUserRotation(1);
		editor.setScaleMode(1);
		// save returns 1 on success, and with scale mode 1 the output takes the 200x200 set by
		// setWidth and setHeight.
		assertEquals(1, editor.save());
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out)) {
			grabber.start();
			assertEquals(avcodec.AV_CODEC_ID_MPEG4, grabber.getVideoCodec());
			assertEquals(200, grabber.getImageWidth());
			assertEquals(200, grabber.getImageHeight());
		}
		// Scale mode 7 on the same editor, with user rotation 1 set, overwrites the file and gives
		// 120x160, the 160x120 size turned.
		editor.setScaleMode(7);
		assertEquals(1, editor.save());
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out)) {
			grabber.start();
			assertEquals(120, grabber.getImageWidth());
			assertEquals(160, grabber.getImageHeight());
		}

		File garbage = new File(activity.getFilesDir(), "garbage.mp4");
		java.nio.file.Files.write(garbage.toPath(), "not a video".getBytes());
		activity.inputFilePath = garbage.getPath();
		// With the activity's editor cleared and inputFilePath pointing at a text file, saveVideo
		// returns -1.
		activity.videoEditor = null;
		assertEquals(-1, activity.saveVideo());
	}
}
