/*
 * Fixed tables for output size, quality and audio settings; arrays that share an index belong
 * together.
 */
package com.jalralin.trimmer.data;

public class VideoPresets {
	/** The output's shorter side, largest first. */
	public static final int[] sizeValues = { 720, 640, 480, 360, 240 };
	/** One label a size, then the original size. */
	public static final String[] sizeLabels = { "720P", "640P", "480P", "360P", "240P", "Original" };
	/** Quality levels 0..2, low to high. */
	public static final float[] qualityFactors = { 0.5f, 0.75f, 1.0f };
	/** Audio bit rates in kbit/s, descending, with the sample rate used at each. */
	public static final int[] audioBitRateSteps = { 128, 96, 64, 48, 32 };
	/**
	 * Same length as audioBitRateSteps, so index 2 pairs 64 kbit/s with 32000 Hz.
	 */
	public static final int[] audioRatePresets = { 44100, 44100, 32000, 24000, 22050 };
}
