/*
 * Replaces an activity's content with a single TextView that shows the main_layout_failed_hint
 * string.
 */
package com.jalralin.util;

import android.app.Activity;
import android.widget.TextView;

import com.cddo.jalralin.trimmer.R;

/**
 * A plain screen shown when the main layout can't be set.
 */
public class FallbackScreen {
	private final Activity activity;

	public FallbackScreen(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		TextView text = new TextView(activity);
		text.setText(R.string.main_layout_failed_hint);
		activity.setContentView(text);
	}
}
