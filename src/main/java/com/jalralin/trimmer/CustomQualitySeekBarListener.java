/*
 * Writes each slider move into the activity's custom position, has the activity recompute the
 * custom rate, and shows the clip length times that rate over 8.
 */
package com.jalralin.trimmer;

import android.widget.SeekBar;
import android.widget.TextView;

/** Shows the estimated file size as the custom quality slider moves. */
final class CustomQualitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final MainActivity activity;
	private final TextView fileSizeText;

	CustomQualitySeekBarListener(MainActivity activity, TextView fileSizeText) {
		this.activity = activity;
		this.fileSizeText = fileSizeText;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so moves made by code update the text too.
		activity.customBitRatePosition = progress;
		activity.computeCustomBitRate();
		// E.g. a clip length of 10000 and a rate of 800 give 10000 * 800 / 8 = 1000000 before
		// formatting.
		fileSizeText.setText(MainActivity.formatFileSize(Math.round(activity.trimView.getClipLength() * activity.customBitRate / 8)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
