/*
 * Only closes the dialog it was given and changes no setting.
 */
package com.jalralin.trimmer;

import android.app.Dialog;
import android.view.View;

final class SkipRateClickListener implements View.OnClickListener {
	private final MainActivity activity;
	private final Dialog dialog;

	SkipRateClickListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
