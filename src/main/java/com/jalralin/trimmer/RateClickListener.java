package com.jalralin.trimmer;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens this app's page in the store. */
final class RateClickListener implements View.OnClickListener {
	private final MainActivity activity;
	private final Dialog dialog;

	RateClickListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the launch, so the dialog closes even if no installed app can handle
		// the link.
		dialog.dismiss();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
