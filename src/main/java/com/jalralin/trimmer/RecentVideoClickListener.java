/*
 * Loads the newest video the activity's finder reports, then closes the chooser.
 */
package com.jalralin.trimmer;

import android.view.View;

/** The chooser's "recent": load the newest video of the media store. */
final class RecentVideoClickListener implements View.OnClickListener {
	private final MainActivity activity;

	RecentVideoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no finder or no latest item nothing loads, but the chooser still closes below.
		if (activity.recentMediaFinder != null && activity.recentMediaFinder.getLatestUri() != null) {
			// The input is set before loadVideo, which works on inputUri.
			activity.inputUri = activity.recentMediaFinder.getLatestUri();
			activity.loadVideo();
		}
		if (activity.chooseVideoDialog != null) {
			activity.chooseVideoDialog.dismiss();
		}
	}
}
