/*
 * Reads the original path, the saved path and the details parcel from the starting intent, and
 * fills the share page's text views. A tap on the button sends the saved file through a chooser.
 * The activity is its own click listener, and savedVideoPath is kept in a field for that.
 */
package com.jalralin.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.data.VideoFileDetails;
import com.jalralin.util.FileUtil;

import java.io.File;

/**
 * The share page of a saved video: its name, size beside the original's, resolution and length,
 * and a button that sends it.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	private String savedVideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		Intent intent = getIntent();
		String orgVideoPath = intent.getStringExtra("OrgVideoPath");
		savedVideoPath = intent.getStringExtra("SavedVideoPath");
		// The details parcel must be present, since the lines below read it directly. E.g. a
		// stored 1920x1080 at rotation 90 shows as 1080x1920, and a duration of 12340 shows as
		// 12.3s, or 12,3s in locales with a decimal comma.
		VideoFileDetails details = intent.getParcelableExtra("VideoFileDetails");
		((TextView) findViewById(R.id.share_file_name)).setText(details.fileName);
		((TextView) findViewById(R.id.share_file_size)).setText(MainActivity.formatFileSize(FileUtil.getFileSize(savedVideoPath))
				+ " / " + MainActivity.formatFileSize(FileUtil.getFileSize(orgVideoPath)));
		// As displayed: a quarter turn swaps the stored width and height.
		boolean turned = details.rotation % 180 != 0;
		((TextView) findViewById(R.id.share_resolution)).setText((turned ? details.height : details.width) + "x"
				+ (turned ? details.width : details.height));
		((TextView) findViewById(R.id.share_duration)).setText(String.format("%.1fs", details.duration / 1000.0));
		// The listener is set last, once the paths it uses are in place.
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedVideoPath)));
		// createChooser always shows the picker instead of going to a remembered default app.
		startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
	}
}
