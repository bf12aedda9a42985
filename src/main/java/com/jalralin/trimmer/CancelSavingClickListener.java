/*
 * Has one job: a click calls cancelSaving on the MainActivity it was built with.
 */
package com.jalralin.trimmer;

import android.view.View;

final class CancelSavingClickListener implements View.OnClickListener {
	private final MainActivity activity;

	CancelSavingClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cancelSaving();
	}
}
