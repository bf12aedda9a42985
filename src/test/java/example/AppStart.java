/*
 * Launches the main activity once and prints what the screen shows, read from views and from
 * private fields. A video can be handed in through the filePath system property. In that case the
 * file is first opened with VideoEditor. A readable file is registered with its length in
 * milliseconds. An unreadable one is set up so that the shadow media player throws on it, so the
 * activity meets either case as it would on a device.
 */
package example;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.AppHarness;
import com.jalralin.trimmer.MainActivity;
import com.jalralin.trimmer.common.VideoEditor;
import com.jalralin.trimmer.common.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

/**
 * Starts the app as a user would, under Robolectric, optionally with a video (-DfilePath=...),
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent();
		String path = System.getProperty("filePath");
		if (path != null && !path.isEmpty()) {
			File video = new File(path).getAbsoluteFile();
			VideoEditor probe = new VideoEditor(null);
			probe.setInputPath(video.getPath());
			if (probe.open()) {
				// Seconds become milliseconds: 12.5 s registers as 12500, and the cast drops any
				// fraction of a millisecond.
				AppHarness.registerMedia(Uri.fromFile(video), (int) (probe.getDurationSec() * 1000));
			} else {
				// A device's player fails on a file that can't be read.
				ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
						Uri.fromFile(video), null), new IOException("unreadable"));
			}
			intent.putExtra("filePath", Uri.fromFile(video).toString());
		}
		MainActivity activity = AppHarness.launch(intent).get();
		// These private fields are read by name through ReflectionHelpers. Renaming trimView,
		// inputFilePath or chooseVideoDialog therefore breaks this class only when it runs.
		VideoPlayerView player = ReflectionHelpers.getField(activity, "trimView");
		System.out.println("video:   " + ReflectionHelpers.getField(activity, "inputFilePath"));
		System.out.println("size:    " + ((TextView) activity.findViewById(R.id.text_video_size)).getText());
		System.out.println("quality: " + ((TextView) activity.findViewById(R.id.text_video_quality)).getText());
		System.out.println("clip:    " + player.getStartTime() + " ms .. " + player.getEndTime() + " ms");
		System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
		Object chooser = ReflectionHelpers.getField(activity, "chooseVideoDialog");
		System.out.println("chooser: " + (chooser != null && ((android.app.Dialog) chooser).isShowing() ? "up" : "not shown"));
	}
}
