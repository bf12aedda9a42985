/*
 * Hides whatever view it is set on when that view is tapped, and GONE also frees the view's layout
 * space.
 */
package com.jalralin.trimmer;

import android.view.View;

/** A tap on the first launch's tip puts it away. */
final class ReselectTipClickListener implements View.OnClickListener {
	private final MainActivity activity;

	ReselectTipClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
	}
}
