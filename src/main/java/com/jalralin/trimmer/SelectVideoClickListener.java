package com.jalralin.trimmer;

import android.view.View;

/** The chooser's "select": pick a video from the gallery. */
final class SelectVideoClickListener implements View.OnClickListener {
	private final MainActivity activity;

	SelectVideoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectVideo();
		if (activity.chooseVideoDialog != null) {
			activity.chooseVideoDialog.dismiss();
		}
	}
}
