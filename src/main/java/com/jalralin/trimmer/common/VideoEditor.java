/*
 * Holds the settings for one export, reads the input's properties in open, then in save decodes
 * from the clip start, passes each video frame through the filter chain from buildFilter, and
 * encodes an MP4. The input path must be set before open or save. The setters must run before
 * save, which reads the fields as it builds the filter and recorder. cancel may come from another
 * thread and stops the loop at the next packet, and prepareEditor clears it for reuse. A static
 * set of saving editors backs isBusy and cancelAll.
 */
package com.jalralin.trimmer.common;

import android.os.Handler;
import android.os.Message;

import com.jalralin.util.CrashLogger;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes the clip of a video to an MP4 with FFmpeg: scaled, flipped, turned and placed as set.
 * Rates are kbit/s, times ms. Progress goes to the handler as message 4097 (arg1 0 initializing,
 * 1 saving; arg2 the percent done).
 */
public class VideoEditor {
	/**
	 * An editor joins at the start of save and leaves in its finally, so the set empties even when
	 * a save fails.
	 */
	private static final Set<VideoEditor> savingEditors = Collections.synchronizedSet(new HashSet<VideoEditor>());

	private final Handler handler;
	private VideoPlayerView.PlayerStateListener listener;
	private String inputPath;
	private String outputPath;
	private int sourceWidth;
	private int sourceHeight;
	private int rotation;
	private double durationSec;
	private int backgroundColor;
	private int canvasWidth;
	private int canvasHeight;
	private int frameWidth;
	private int frameHeight;
	private int clipStartMs;
	private int clipEndMs;
	private int codec;
	private int audioSampleRate = 44100;
	private int audioBitRate = 64;
	private int videoBitRate = 512;
	private boolean filtersApplied = false;
	private boolean vFlip;
	private boolean hFlip;
	private int userRotation;
	private int scaleMode = 7;
	private float scale;
	/**
	 * Volatile because cancel and getProgress run on threads other than the one running save.
	 */
	private volatile boolean cancelled = false;
	private volatile int progress = 0;

	public VideoEditor(Handler handler) {
		this.handler = handler;
		// The log level is global in FFmpeg, so every FFmpeg user in the process then prints only
		// errors.
		avutil.av_log_set_level(avutil.AV_LOG_ERROR);
	}

	public static boolean isBusy() {
		return !savingEditors.isEmpty();
	}

	public static void cancelAll() {
		// Iterating a synchronized set needs its lock held by hand, or an add or remove from a
		// saving thread could throw ConcurrentModificationException.
		synchronized (savingEditors) {
			for (VideoEditor editor : savingEditors) {
				editor.cancel();
			}
		}
	}

	public void setInputPath(String path) {
		inputPath = path;
	}

	public void setListener(VideoPlayerView.PlayerStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the input's size, display rotation and length; false when it can't be read or has no
	 * size.
	 */
	public boolean open() {
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(inputPath)) {
			grabber.start();
			sourceWidth = grabber.getImageWidth();
			sourceHeight = grabber.getImageHeight();
			// FFmpeg gives the display matrix's angle counterclockwise; degrees clockwise are kept.
			rotation = ((int) Math.round(-grabber.getDisplayRotation()) % 360 + 360) % 360;
			// getLengthInTime is in microseconds.
			durationSec = grabber.getLengthInTime() / 1000000.0;
			grabber.stop();
		} catch (Exception e) {
			CrashLogger.log("VideoEditor:open failed:" + e.getMessage());
			return false;
		}
		return sourceWidth > 0 && sourceHeight > 0;
	}

	public int getWidth() {
		return sourceWidth;
	}

	public int getHeight() {
		return sourceHeight;
	}

	public int getRotation() {
		return rotation;
	}

	public double getDurationSec() {
		return durationSec;
	}

	public void setOutputPath(String path) {
		outputPath = path;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** The canvas that position modes other than 7 place the frame on. */
	public void setWidth(int width) {
		canvasWidth = width;
	}

	public void setHeight(int height) {
		canvasHeight = height;
	}

	public void setClipRange(int startMs, int endMs) {
		clipStartMs = startMs;
		clipEndMs = endMs;
	}

	/** 0 is H.264, any other MPEG-4. */
	public void setCodec(int codecIndex) {
		codec = codecIndex;
	}

	public void setBitRate(int sampleRate, int audioRate) {
		audioSampleRate = sampleRate;
		audioBitRate = audioRate;
	}

	/** The share of the target rate left for the video. */
	public void setVideoBitRate(int videoRate) {
		videoBitRate = videoRate;
	}

	/** The frame's size, in the stored (unrotated) orientation. */
	public void setSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
	}

	public void prepareEditor() {
		// save never clears cancelled, so an editor used again after a cancel needs this first, or
		// it returns 0 at once.
		cancelled = false;
		progress = 0;
	}

	/** The flips, turns, placing and scale are applied when save() builds its filter. */
	public void applyFilters() {
		filtersApplied = true;
	}

	public void setFlip(boolean vertical, boolean horizontal) {
		vFlip = vertical;
		hFlip = horizontal;
	}

	/** Quarter turns clockwise. */
	public void setUserRotation(int quarterTurns) {
		// Normalised into 0..3: e.g. -1 becomes 3 and 5 becomes 1.
		userRotation = ((quarterTurns % 4) + 4) % 4;
	}

	public void setScaleMode(int positionMode) {
		scaleMode = positionMode;
	}

	/** The border's share of the canvas on each side. */
	public void setScale(float borderScale) {
		scale = borderScale;
	}

	public void cancel() {
		cancelled = true;
	}

	public String getFilePath() {
		return inputPath;
	}

	public int getProgress() {
		return progress;
	}

	private void reportProgress(int type, int percent) {
		progress = percent;
		// Without a handler the percent is still readable through getProgress.
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 4097, type, percent));
		}
	}

	/** Position modes other than 7 place the frame on the canvas, once one is set. */
	private boolean placesOnCanvas() {
		// Without applyFilters or a canvas size, the output is just the scaled and turned frame.
		return filtersApplied && scaleMode != 7 && canvasWidth > 0 && canvasHeight > 0;
	}

	/**
	 * The FFmpeg filter: scale to the frame size, flips, quarter turns, then for position modes
	 * other than 7 the frame cropped to and placed on the canvas in the background colour.
	 */
	String buildFilter() {
		// Scaling comes first, so the flips and turns work on the frameWidth x frameHeight image.
		StringBuilder filter = new StringBuilder("scale=" + frameWidth + ":" + frameHeight);
		// Without applyFilters only the scale runs, and flips, turns and placing are ignored.
		if (!filtersApplied) {
			return filter.toString();
		}
		if (hFlip) {
			filter.append(",hflip");
		}
		if (vFlip) {
			filter.append(",vflip");
		}
		if (userRotation == 1) {
			filter.append(",transpose=clock");
		} else if (userRotation == 2) {
			// A half turn is written as both flips, so it combines with any flip set above: e.g.
			// hflip plus a half turn nets a single vflip.
			filter.append(",hflip,vflip");
		} else if (userRotation == 3) {
			filter.append(",transpose=cclock");
		}
		if (placesOnCanvas()) {
			// One border is derived from the canvas width and used on both axes: e.g. scale 0.05
			// on a 720-wide canvas gives 36 px.
			int border = Math.round(scale * canvasWidth);
			String x = "(ow-iw)/2";
			String y = "(oh-ih)/2";
			// Modes 3 to 6 pin the frame to the left, top, right or bottom edge, offset by the
			// border, and other placing modes centre it.
			if (scaleMode == 3) {
				x = "" + border;
			} else if (scaleMode == 4) {
				y = "" + border;
			} else if (scaleMode == 5) {
				x = "ow-iw-" + border;
			} else if (scaleMode == 6) {
				y = "oh-ih-" + border;
			}
			// The crop comes first because pad cannot make an output smaller than its input.
			filter.append(",crop='min(iw," + canvasWidth + ")':'min(ih," + canvasHeight + ")'");
			// Alpha is masked off to leave six hex digits: e.g. 0xFF202020 becomes 0x202020.
			filter.append(",pad=" + canvasWidth + ":" + canvasHeight + ":" + x + ":" + y + ":color=0x"
					+ String.format("%06X", backgroundColor & 0xFFFFFF));
		}
		return filter.toString();
	}

	/**
	 * Writes the clip to the output path. Returns 1 on success, 0 once cancelled, -1 on failure.
	 */
	public int save() {
		// Registered before anything can throw, and removed in the finally.
		savingEditors.add(this);
		FFmpegFrameGrabber grabber = null;
		FFmpegFrameFilter filter = null;
		FFmpegFrameRecorder recorder = null;
		try {
			reportProgress(0, 0);
			grabber = new FFmpegFrameGrabber(inputPath);
			grabber.start();
			// Multiplied as long, since int microseconds overflow past about 35 minutes.
			long startUs = clipStartMs * 1000L;
			long endUs = clipEndMs * 1000L;
			// The loop below still drops packets before the start, in case the seek lands earlier.
			if (startUs > 0) {
				grabber.setTimestamp(startUs);
			}
			// The filter is given the input's own size and does the scaling itself.
			filter = new FFmpegFrameFilter(buildFilter(), grabber.getImageWidth(), grabber.getImageHeight());
			filter.setPixelFormat(grabber.getPixelFormat());
			filter.setFrameRate(grabber.getFrameRate());
			filter.start();
			// The same state as buildFilter's: the canvas, else the frame after its turns.
			boolean turned = filtersApplied && userRotation % 2 == 1;
			// E.g. a 1280x720 frame with one quarter turn and no canvas gives a 720x1280 output.
			int outWidth = placesOnCanvas() ? canvasWidth : (turned ? frameHeight : frameWidth);
			int outHeight = placesOnCanvas() ? canvasHeight : (turned ? frameWidth : frameHeight);
			// With 0 audio channels the recorder is video-only, and no audio codec is set below.
			recorder = new FFmpegFrameRecorder(outputPath, outWidth, outHeight, grabber.getAudioChannels());
			recorder.setFormat("mp4");
			recorder.setVideoCodec(codec == 0 ? avcodec.AV_CODEC_ID_H264 : avcodec.AV_CODEC_ID_MPEG4);
			recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
			recorder.setFrameRate(grabber.getFrameRate());
			recorder.setVideoBitrate(videoBitRate * 1000);
			// The input's rotation goes back into the output's metadata, negated to FFmpeg's
			// counterclockwise sense, so players turn the output as they turned the input.
			recorder.setDisplayRotation(-rotation);
			if (grabber.getAudioChannels() > 0) {
				recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
				recorder.setSampleRate(audioSampleRate);
				recorder.setAudioBitrate(audioBitRate * 1000);
			}
			recorder.start();
			Frame frame;
			// cancel is checked once per packet, so it takes effect after the current grab
			// returns.
			while (!cancelled && (frame = grabber.grab()) != null) {
				long time = grabber.getTimestamp();
				// Packets before the clip start are dropped, audio included.
				if (time < startUs) {
					continue;
				}
				// An end that is not after the start means no end, and the clip runs to the
				// input's end.
				if (endUs > startUs && time > endUs) {
					break;
				}
				if (frame.image != null) {
					filter.push(frame);
					Frame filtered;
					while ((filtered = filter.pull()) != null) {
						// Timestamps are shifted so the output starts at 0, and every frame pulled
						// for one push gets the same time.
						recorder.setTimestamp(time - startUs);
						recorder.record(filtered);
					}
				} else if (frame.samples != null) {
					// Audio goes straight to the recorder with its own rate and channels,
					// bypassing the video filter.
					recorder.recordSamples(frame.sampleRate, frame.audioChannels, frame.samples);
				}
				// E.g. a clip of 2000..12000 ms and a packet at 7000000 µs give (7000000 -
				// 2000000) * 100 / 10000000 = 50. With no end the percent stays 0 until the final
				// 100.
				int percent = endUs > startUs ? (int) Math.min(100, (time - startUs) * 100 / (endUs - startUs)) : 0;
				// Only changes are sent, which keeps the handler's queue short.
				if (percent != progress) {
					reportProgress(1, percent);
				}
			}
			// Stopped on cancel too, which finalises the partial file; nothing here deletes it.
			recorder.stop();
			if (cancelled) {
				return 0;
			}
			reportProgress(1, 100);
			return 1;
		} catch (Exception e) {
			CrashLogger.log("VideoEditor:save failed:" + e.getMessage());
			// Once cancel was requested, any exception is reported as a cancel rather than a
			// failure.
			return cancelled ? 0 : -1;
		} finally {
			// Released in reverse order of creation.
			try {
				if (recorder != null) {
					recorder.release();
				}
				if (filter != null) {
					filter.release();
				}
				if (grabber != null) {
					grabber.release();
				}
			} catch (Exception e) {
				CrashLogger.log("VideoEditor:release failed:" + e.getMessage());
			}
			// Outside the inner try, so the editor leaves the set even if a release throws.
			savingEditors.remove(this);
		}
	}
}
