/*
 * Tests the choose-video dialog shown when MainActivity starts with no video: picking from a
 * gallery, recording with the camera, and the recent-video shortcut. Package-manager entries make
 * the pick and capture intents resolvable. MediaStoreProvider is registered under the media store
 * authority before launch, so the activity's query reaches it. Each load ends by checking that the
 * chosen file became inputFilePath and, where media info was registered, that the trim range ends
 * at the 2000 ms duration.
 */
package com.jalralin.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.data.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseVideoTest {

	/**
	 * Adds a ResolveInfo for the intent, so the package manager finds a handler for it on the test
	 * device.
	 */
	static void resolvable(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.gallery";
		info.activityInfo.name = "Picker";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The device's media store, holding the given files newest first. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static and shared by all tests, so each test sets it before registering the provider.
		 */
		static String[] paths = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores projection, selection and sort order, and returns the array's rows in order
			// under the single _data column, so the array order stands for newest first.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void selectPicksAVideoAndThePickedUriLoads() throws Exception {
		// Only the pick intent is made resolvable here.
		resolvable(new Intent(Intent.ACTION_PICK).setType("video/*"));
		// Copied and registered before launch, so the player already knows the 2000 ms duration
		// when the pick result arrives.
		File video = AppHarness.sampleVideo("picked.mp4");
		MainActivity activity = AppHarness.launch(new Intent()).get();
		activity.chooseVideoDialog.findViewById(R.id.btn_select_video).performClick();
		AppHarness.idle();
		// Clicking select closes the dialog and clears the field.
		assertNull(activity.chooseVideoDialog);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("video/*", pick.intent.getType());
		// Delivers RESULT_OK with the file Uri as data, as a gallery would return it.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		AppHarness.idle();
		assertEquals(video.getPath(), activity.inputFilePath);
		// An end time equal to the registered duration shows that the player loaded this file.
		assertEquals(AppHarness.SAMPLE_DURATION_MS, activity.trimView.getEndTime());
	}

	@Test
	public void takeRecordsToSaveDirAndCancelDeletesTheFile() throws Exception {
		resolvable(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
		MainActivity activity = AppHarness.launch(new Intent()).get();
		activity.chooseVideoDialog.findViewById(R.id.btn_take_video).performClick();
		ShadowActivity.IntentForResult take = shadowOf(activity).getNextStartedActivityForResult();
		// The activity chooses the output location itself and passes it in EXTRA_OUTPUT, and that
		// file already exists before any recording.
		Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File recorded = new File(output.getPath());
		assertTrue(recorded.exists());
		// A canceled capture must delete that empty file and leave no input Uri.
		shadowOf(activity).receiveResult(take.intent, Activity.RESULT_CANCELED, null);
		assertFalse(recorded.exists());
		assertNull(activity.inputUri);

		// The second round starts the capture through takeVideo directly.
		activity.takeVideo();
		take = shadowOf(activity).getNextStartedActivityForResult();
		output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the sample into the output file and registers that Uri, so a playable 2000 ms
		// video sits where the activity expects the recording.
		java.nio.file.Files.copy(AppHarness.sampleVideo("camera.mp4").toPath(), new File(output.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		AppHarness.registerMedia(output, AppHarness.SAMPLE_DURATION_MS);
		// RESULT_OK with no data intent, so the activity must load from the EXTRA_OUTPUT path it
		// chose.
		shadowOf(activity).receiveResult(take.intent, Activity.RESULT_OK, null);
		AppHarness.idle();
		assertEquals(output.getPath(), activity.inputFilePath);
		assertEquals(AppHarness.SAMPLE_DURATION_MS, activity.trimView.getEndTime());
		// The toast text names the save directory.
		assertEquals("Video saved to " + AppSettings.getSaveDir(activity), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recentShowsNewestVideoThumbnailAndLoadsIt() throws Exception {
		File video = AppHarness.sampleVideo("recent.mp4");
		MediaStoreProvider.paths = new String[] { video.getPath() };
		// Registered before launch, because the recent button's state is checked right after the
		// activity starts.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
		MainActivity activity = AppHarness.launch(new Intent()).get();
		View recent = activity.chooseVideoDialog.findViewById(R.id.btn_recent_video);
		assertEquals(View.VISIBLE, recent.getVisibility());
		ImageView thumb = (ImageView) activity.chooseVideoDialog.findViewById(R.id.recent_video);
		// A bitmap 480 pixels wide, the sample's frame width.
		assertEquals(480, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		// Clicking the recent button closes the dialog and loads that path.
		recent.performClick();
		AppHarness.idle();
		assertNull(activity.chooseVideoDialog);
		assertEquals(video.getPath(), activity.inputFilePath);
	}

	@Test
	public void recentHiddenWhenMediaStoreHasNoVideo() {
		// With no rows, the recent button is GONE, yet the dialog still shows.
		MediaStoreProvider.paths = new String[0];
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
		MainActivity activity = AppHarness.launch(new Intent()).get();
		assertNotNull(activity.chooseVideoDialog);
		assertEquals(View.GONE, activity.chooseVideoDialog.findViewById(R.id.btn_recent_video).getVisibility());
	}
}
