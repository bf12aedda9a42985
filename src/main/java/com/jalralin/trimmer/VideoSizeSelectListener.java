/*
 * Stores the chosen size index, marks the output stale, then refreshes the size label and the
 * target size.
 */
package com.jalralin.trimmer;

import com.jalralin.trimmer.common.OptionPopupMenu;
import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.trimmer.data.VideoPresets;

/**
 * A chosen output size, kept for the next video. A preset above the source's shorter side is
 * raised to the largest one that fits.
 */
final class VideoSizeSelectListener implements OptionPopupMenu.OnSelectListener {
	private final MainActivity activity;

	VideoSizeSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(int index) {
		// Indices at or past the preset count skip the clamp. A smaller one below minSizeIndex is
		// raised to it: e.g. with minSizeIndex 2, choosing 0 stores 2.
		if (index < VideoPresets.sizeValues.length && index < activity.minSizeIndex) {
			index = activity.minSizeIndex;
		}
		activity.videoSizeIndex = index;
		AppSettings.setSizeIndex(activity, index);
		activity.needSave = true;
		activity.updateVideoSizeText();
		activity.updateTargetSize();
	}
}
