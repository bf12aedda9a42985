package com.jalralin.trimmer;

import android.app.Dialog;
import android.view.View;

import com.jalralin.trimmer.data.AppSettings;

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
		activity.videoQualityIndex = 3;
		AppSettings.setQualityIndex(activity, 3);
		activity.videoQualityText.setText(activity.videoQualityLabels[3]);
		activity.needSave = true;
		activity.computeBitRate();
		dialog.dismiss();
	}
}
