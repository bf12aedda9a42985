/*
 * Covers MainActivity's start-up duties: the first-launch tip and chooser, collecting crash
 * records left by an earlier run, the crash handler, the fallback screen when the main layout
 * fails, the rate dialog driven by launch count, exiting with the back key, and the camera capture
 * started from a widget extra. Shared preferences and files persist across launches within one
 * test, so later launches see what earlier ones wrote, such as the launch count. A plain Activity
 * is used where a context is needed before MainActivity exists.
 */
package com.jalralin.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.util.AppUtil;
import com.jalralin.util.CrashHandler;
import com.jalralin.util.CrashLogger;
import com.jalralin.util.ErrorStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Reads a whole file as UTF-8 text.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void firstStartShowsTipAndChooserAndTakesUpOldCrashes() throws Exception {
		// A plain Activity supplies the crash directory and preferences before MainActivity
		// starts, so the leftovers are in place for its first launch.
		Activity app = Robolectric.setupActivity(Activity.class);
		File crashDir = new File(AppUtil.getCrashDir(app));
		crashDir.mkdirs();
		// An old dump file, and a crash log named in the Crash_Log_File preference, are left for
		// the launch to collect.
		File dump = new File(crashDir, "old.dmp");
		dump.createNewFile();
		File crashLog = new File(crashDir, "crash.log");
		Files.write(crashLog.toPath(), "boom at step 3".getBytes());
		AppSettings.getPrefs(app).edit().putString("Crash_Log_File", crashLog.getPath()).commit();

		MainActivity activity = AppHarness.launch(new Intent()).get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reselect_video_tip_layout).getVisibility());
		assertTrue(activity.chooseVideoDialog.isShowing());
		// The dump is already gone right after launch. The crash log is folded into ErrorStore's
		// log later, so the test waits until the preference has been removed.
		assertFalse(dump.exists());
		AppHarness.idleUntil(() -> !AppSettings.getPrefs(app).contains("Crash_Log_File"));
		// The moved text carries a Crash: prefix, and the original log file is deleted.
		assertTrue(read(ErrorStore.getLogFile(app)).contains("Crash:boom at step 3"));
		assertFalse(crashLog.exists());

		// A second launch in the same test no longer shows the tip.
		MainActivity second = AppHarness.launch(new Intent()).get();
		assertEquals(View.GONE, second.findViewById(R.id.reselect_video_tip_layout).getVisibility());
	}

	@Test
	public void crashHandlerWritesLogAndHandsOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// A recording handler is installed before launch, so the CrashHandler that MainActivity
		// sets up is expected to pass the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		MainActivity activity = AppHarness.launch(new Intent()).get();
		// The last logged step must appear in the crash log.
		CrashLogger.log("Main:lastStep");
		RuntimeException crash = new RuntimeException("crash!");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals(crash, handedOn[0]);
		// The log path comes from the Crash_Log_File preference. The log must hold the step, the
		// exception message and device info marked Model=.
		String log = read(new File(AppSettings.getPrefs(activity).getString("Crash_Log_File", null)));
		assertTrue(log.contains("Main:lastStep"));
		assertTrue(log.contains("crash!"));
		assertTrue(log.contains("Model="));
	}

	/**
	 * Makes setContentView(int) throw, so that launching takes MainActivity's fallback path.
	 */
	public static class BrokenLayoutActivity extends MainActivity {
		@Override
		public void setContentView(int layoutResID) {
			throw new IllegalStateException("no layout");
		}
	}

	@Test
	public void fallbackScreenWhenMainLayoutFails() {
		BrokenLayoutActivity activity = Robolectric.buildActivity(BrokenLayoutActivity.class).create().start().visible().get();
		// The fallback shows a TextView holding the failure hint as the first child of the content
		// view.
		TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.main_layout_failed_hint), text.getText().toString());
	}

	@Test
	public void rateDialogFromThirdLaunchOnceAndItsButtons() {
		MainActivity activity = AppHarness.launch(new Intent()).get();
		// The chooser from the first launch is dismissed so no dialog is showing. The second
		// launch only raises the launch count.
		activity.chooseVideoDialog.dismiss();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppHarness.launch(new Intent());
		MainActivity third = AppHarness.launch(new Intent()).get();
		// On the third launch, the latest dialog is the rate dialog, recognised by its OK button.
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(rate.findViewById(R.id.btn_rate_OK));
		rate.findViewById(R.id.btn_rate_OK).performClick();
		// OK opens the store page for this package with ACTION_VIEW and closes the dialog.
		Intent market = shadowOf(third).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + third.getPackageName(), market.getDataString());
		assertFalse(rate.isShowing());

		// Pausing and resuming after rating must not bring the dialog back.
		third.onPause();
		third.onResume();
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_OK) != null
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateDialogFeedbackSendsDeviceInfoAndSkipCloses() {
		// A launch count of 5 is preset, so the rate dialog appears on the first launch in this
		// test.
		AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("launchCount", 5).commit();
		MainActivity activity = AppHarness.launch(new Intent()).get();
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.btn_rate_feedback).performClick();
		// Feedback starts an ACTION_SEND intent whose text carries device info.
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Model="));

		// Clearing isRated lets onResume show the rate dialog again, so Skip is tested on a fresh
		// dialog.
		AppSettings.getPrefs(activity).edit().putBoolean("isRated", false).commit();
		activity.onResume();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		again.findViewById(R.id.btn_rate_skip).performClick();
		assertFalse(again.isShowing());
		// Skip closes the dialog without starting any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		MainActivity activity = AppHarness.launch(new Intent()).get();
		activity.chooseVideoDialog.dismiss();
		// The launched activity is expected to be AdActivity.instance, which exiting must clear.
		assertEquals(activity, AdActivity.instance);
		// The first back press only shows the exit tip and keeps the activity running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A second press right after the first finishes the activity, clears AdActivity.instance
		// and kills the process, which ShadowProcess records.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertNull(AdActivity.instance);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backInChooserIsExit() {
		MainActivity activity = AppHarness.launch(new Intent()).get();
		// A full down-and-up back press sent to the chooser counts as an exit attempt: the exit
		// tip is shown and the chooser stays open.
		activity.chooseVideoDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.chooseVideoDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.chooseVideoDialog.isShowing());
	}

	@Test
	public void widgetExtraStartsCameraCapture() {
		// The capture intent is first made resolvable through ChooseVideoTest's helper.
		ChooseVideoTest.resolvable(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
		// The WidgetProvider extra makes the launch start video capture for a result instead of
		// creating the chooser, which stays null.
		MainActivity activity = AppHarness.launch(new Intent().putExtra("WidgetProvider", "widget")).get();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.getAction());
		Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture output URI must point inside the save directory from AppSettings.
		assertTrue(output.getPath().startsWith(AppSettings.getSaveDir(activity)));
		assertNull(activity.chooseVideoDialog);
	}
}
