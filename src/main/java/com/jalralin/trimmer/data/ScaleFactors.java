/*
 * Maps a border mode index to a border ratio, and getScale returns the same value as
 * getBorderRatio.
 */
package com.jalralin.trimmer.data;

/**
 * The share of the frame each border mode leaves empty on every side.
 */
public class ScaleFactors {
	private static final float[] BORDER_RATIOS = { 0f, 0.025f, 0.05f, 0.1f };

	public static float getBorderRatio(int borderMode) {
		// Modes outside 1..3 give 0. For example, mode 2 gives 0.05 and mode 7 gives 0.
		return borderMode > 0 && borderMode < BORDER_RATIOS.length ? BORDER_RATIOS[borderMode] : 0f;
	}

	public static float getScale(int borderMode) {
		return getBorderRatio(borderMode);
	}
}
