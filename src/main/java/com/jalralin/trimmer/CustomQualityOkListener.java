/*
 * Confirms the custom quality dialog; the slider has already written the position and rate, so it
 * only selects the custom level and closes.
 */
package com.jalralin.trimmer;

import android.app.Dialog;
import android.view.View;

/** Takes the custom rate as the quality. */
final class CustomQualityOkListener implements View.OnClickListener {
	private final MainActivity activity;
	private final Dialog dialog;

	CustomQualityOkListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		VideoQualitySelectListener.take(activity, 3);
		dialog.dismiss();
	}
}
