/*
 * Closes its dialog, then opens a plain-text send intent with the app name as the subject and the
 * device details as the body.
 */
package com.jalralin.trimmer;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.util.DeviceInfo;

/** Starts a message to the developers carrying the device's details. */
final class FeedbackClickListener implements View.OnClickListener {
	private final MainActivity activity;
	private final Dialog dialog;

	FeedbackClickListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the dialog is gone whether or not the send starts.
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, DeviceInfo.getDeviceInfo(activity));
		// startActivity throws when no app accepts ACTION_SEND; catching it turns the tap into a
		// no-op instead of a crash.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
