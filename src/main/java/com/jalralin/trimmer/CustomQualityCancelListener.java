/*
 * Snapshots the custom slider's position and rate when the dialog is built, and puts them back on
 * cancel, undoing what the slider wrote live.
 */
package com.jalralin.trimmer;

import android.app.Dialog;
import android.view.View;

/** Leaves the quality as it was. */
final class CustomQualityCancelListener implements View.OnClickListener {
	private final MainActivity activity;
	private final Dialog dialog;
	private final int bitRatePosition;
	private final int bitRate;

	CustomQualityCancelListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
		// Must be built before the slider moves, or it captures already edited values.
		this.bitRatePosition = activity.customBitRatePosition;
		this.bitRate = activity.customBitRate;
	}

	@Override
	public void onClick(View v) {
		activity.customBitRatePosition = bitRatePosition;
		activity.customBitRate = bitRate;
		dialog.dismiss();
	}
}
