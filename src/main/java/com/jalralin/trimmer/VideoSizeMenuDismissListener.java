/*
 * PopupMenu fires the dismiss callback on both a choice and a tap outside, so the reference is
 * cleared either way.
 */
package com.jalralin.trimmer;

import com.jalralin.trimmer.common.OptionPopupMenu;

/** The size menu is built anew at its next showing. */
final class VideoSizeMenuDismissListener implements OptionPopupMenu.OnDismissListener {
	private final MainActivity activity;

	VideoSizeMenuDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.videoSizeMenu = null;
	}
}
