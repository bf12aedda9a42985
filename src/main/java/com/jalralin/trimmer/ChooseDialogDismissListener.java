/*
 * Runs on every dismissal of the dialog it is attached to and hands the activity to
 * MainActivity.clearChooseVideoDialog.
 */
package com.jalralin.trimmer;

import android.content.DialogInterface;

final class ChooseDialogDismissListener implements DialogInterface.OnDismissListener {
	private final MainActivity activity;

	ChooseDialogDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		MainActivity.clearChooseVideoDialog(activity);
	}
}
