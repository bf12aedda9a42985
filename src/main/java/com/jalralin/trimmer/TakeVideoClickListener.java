/*
 * Starts camera capture through the activity, then closes the chooser if it is still set, which
 * also fires the dialog's dismiss listener.
 */
package com.jalralin.trimmer;

import android.view.View;

/** The chooser's "take": record a video with the camera. */
final class TakeVideoClickListener implements View.OnClickListener {
	private final MainActivity activity;

	TakeVideoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.takeVideo();
		if (activity.chooseVideoDialog != null) {
			activity.chooseVideoDialog.dismiss();
		}
	}
}
