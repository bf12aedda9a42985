/*
 * Plain quality levels are applied at once through take. The custom entry opens a dialog instead,
 * and that dialog's OK later calls take with 3.
 */
package com.jalralin.trimmer;

import com.jalralin.trimmer.common.OptionPopupMenu;
import com.jalralin.trimmer.data.AppSettings;

/** Levels 0..2 are kept for the next video; 3 opens the custom rate's dialog. */
final class VideoQualitySelectListener implements OptionPopupMenu.OnSelectListener {
	private final MainActivity activity;

	VideoQualitySelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(int index) {
		if (index == 3) {
			MainActivity.showCustomQualityDialog(activity);
			return;
		}
		take(activity, index);
	}

	/** Makes the level the quality, kept for the next video; 3 is the custom rate. */
	static void take(MainActivity activity, int index) {
		activity.videoQualityIndex = index;
		AppSettings.setQualityIndex(activity, index);
		// index must be within videoQualityLabels, or this line throws.
		activity.videoQualityText.setText(activity.videoQualityLabels[index]);
		// Marks the output stale, so the next save encodes again instead of reusing the last file.
		activity.needSave = true;
		activity.computeBitRate();
	}
}
