/*
 * Back exits the app from the chooser dialog, and every other key falls through to the dialog's
 * default handling.
 */
package com.jalralin.trimmer;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back in the chooser leaves the app as back on the main screen does. */
final class ChooseDialogKeyListener implements DialogInterface.OnKeyListener {
	private final MainActivity activity;

	ChooseDialogKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Only the release exits, but the press is also consumed by returning true, so the dialog
		// never cancels itself on back.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.exitApp();
		}
		return true;
	}
}
