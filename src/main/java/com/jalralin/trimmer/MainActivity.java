/*
 * Lets the user pick or record a video, preview and trim it, choose an output size and quality,
 * then compress the clip and open the share screen with the result. The chooser dialog or a launch
 * intent sets inputUri, and loadVideo resets per-file state and starts the player. The player
 * reports progress through onStateChanged; when it reaches state 3, the cut bar range, the size
 * preset and the target bit rate are computed. The compress button locks the UI and starts a
 * SaveVideoThread, while saveVideo and initVideo configure a VideoEditor and encode. Results and
 * progress come back through ActivityHandler messages. The videoEditor field is read and written
 * from more than one thread, so it is assigned under the MainActivity.class lock.
 */
package com.jalralin.trimmer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.trimmer.common.OptionPopupMenu;
import com.jalralin.trimmer.common.VideoCutBar;
import com.jalralin.trimmer.common.VideoEditor;
import com.jalralin.trimmer.common.VideoPlayerView;
import com.jalralin.trimmer.data.AppSettings;
import com.jalralin.trimmer.data.FileSourceType;
import com.jalralin.trimmer.data.MediaInfoSink;
import com.jalralin.trimmer.data.ScaleFactors;
import com.jalralin.trimmer.data.VideoFileDetails;
import com.jalralin.trimmer.data.VideoPresets;
import com.jalralin.trimmer.thumbnail.ThumbnailLoader;
import com.jalralin.util.AppUtil;
import com.jalralin.util.CrashHandler;
import com.jalralin.util.CrashLogger;
import com.jalralin.util.DebugLogger;
import com.jalralin.util.DeviceInfo;
import com.jalralin.util.ErrorStore;
import com.jalralin.util.FallbackScreen;
import com.jalralin.util.FileUtil;
import com.jalralin.util.StorageUtil;
import com.cddo.jalralin.trimmer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		VideoCutBar.VideoCutBarListener, VideoPlayerView.PlayerStateListener {
	
	public static boolean isDebug = false;

	/**
	 * Created in onCreate and given to every VideoEditor; work off the UI thread posts messages
	 * here so that views are only touched on the UI thread.
	 */
	ActivityHandler messageHandler;
	
	/**
	 * Filesystem path resolved from inputUri in loadVideo; it is read for sizes, editor input and
	 * the share page.
	 */
	String inputFilePath;
	/**
	 * Output file path built by prepareOutputPath and kept across instance-state saves.
	 */
	String savedVideoPath;

	Uri inputUri;

	/**
	 * Filled in by initVideo with the output's name, codecs, size, duration and rotation, then
	 * handed to the share page.
	 */
	VideoFileDetails videoFileDetails;
	
	VideoPlayerView trimView;

	private FrameLayout previewLayout;
	
	/**
	 * Either built lazily by the size and duration getters when the player has no metadata, or
	 * rebuilt by initVideo for each save; loadVideo clears it so that a new file never reads the
	 * old one's values.
	 */
	VideoEditor videoEditor;
	private VideoCutBar videoCutBar;
	TextView videoQualityText;
	private TextView videoSizeText;

	private ProgressBar compressingIndeterminateBar;
	private View compressingProgressLayout;
	private View compressingProgressBar;
	private View compressingProgressContainer;
	private TextView compressingTitle;
	private TextView compressingFileSize;
	private View compressingDialog;
	private View dialogLayout;
	
	AlertDialog chooseVideoDialog;
	private View reselectVideoTipLayout;

	private View recentVideoButton;
	MediaInfoSink recentMediaFinder;
	private ImageView recentVideoThumb;
	
	OptionPopupMenu videoQualityMenu;
	/**
	 * Presets 0 to 2 feed estimateBitRate, and 3 selects the custom bit rate in computeBitRate.
	 */
	int videoQualityIndex = 0;
	String[] videoQualityLabels;

	OptionPopupMenu videoSizeMenu;
	
	private TextView trimCurrentTime;
	
	/**
	 * Index into VideoPresets.sizeValues; -1 means the output keeps the source's short side.
	 */
	int videoSizeIndex = 1;
	/**
	 * First preset index whose value is not larger than the source's short side, set by
	 * updateSizeIndex.
	 */
	int minSizeIndex;

	private ProgressDialog loadingDialog;
	
	/**
	 * Set by cancelSaving; saveVideo then reports 0 whatever the editor returned, and progress
	 * types 0 and 1 stop drawing.
	 */
	private boolean savingCancelled = false;
	/**
	 * Set on each clip change; saveVideo reuses an existing output only while this is false.
	 */
	boolean needSave = true;
	private View selectedView;
	/**
	 * targetDimension is the output's short side in pixels; targetWidth and targetHeight scale the
	 * source to it, keeping the aspect ratio.
	 */
	private int targetDimension = 640, targetWidth, targetHeight;
	private int targetBitRate;
	int compressStep = 0;
	private long fileSize;
	/**
	 * File bits divided by duration in milliseconds and by the pixel count, so multiplying by a
	 * pixel count gives bits per millisecond.
	 */
	private float bitsPerPixel = 0;
	private static float sizeThreshold = 1100.0f;
	/**
	 * Bounds used for audio in initVideo; minBitRate is also the floor added in estimateBitRate.
	 */
	private static int minBitRate = 30, maxBitRate = 256;
	/**
	 * Used only when above 100; otherwise computeBitRate falls back to preset 0.
	 */
	int customBitRate = 0;
	/**
	 * getSavingInfo reports whole seconds elapsed since this value.
	 */
	long saveStartTime = 0;
	
	/**
	 * Two back presses within 3000 ms of each other exit the app.
	 */
	private long lastBackPressTime = 0;

	/**
	 * While true, onClick ignores every button; resetAfterCompress clears it.
	 */
	private boolean isCompressing = false;

	/**
	 * Keeps the first onResume after an intent launch from covering the loading video with the
	 * chooser; onResume clears it at its end.
	 */
	private boolean launchedFromIntent = false;

	/**
	 * Slider position read as a percentage in computeCustomBitRate; 50 starts halfway between the
	 * high preset and the source rate.
	 */
	int customBitRatePosition = 50;

	/**
	 * Callers such as loadVideo hold the MainActivity.class lock around this, as with every other
	 * write to videoEditor.
	 */
	static void clearVideoEditor(MainActivity activity) {
		activity.videoEditor = null;
	}

	static void clearChooseVideoDialog(MainActivity activity) {
		activity.chooseVideoDialog = null;
	}

	/**
	 * Sends the original path, the output path and the filled-in details to ShareActivity;
	 * ActivityHandler calls it only when a save reports success.
	 */
	static void gotoSharePage(MainActivity activity) {
		DebugLogger.log("", "gotoSharePage");
		Intent intent = new Intent();
		intent.putExtra("OrgVideoPath", activity.inputFilePath);
		intent.putExtra("SavedVideoPath", activity.savedVideoPath);
		intent.putExtra("VideoFileDetails", activity.videoFileDetails);
		intent.setClass(activity, ShareActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Builds one comma-separated record of the message, optionally the editor's saving info and
	 * the device info; a true flag omits that section. ActivityHandler message 4098 maps arg1 > 0
	 * and arg2 > 0 to the two flags.
	 */
	static void sendVideoLog(MainActivity activity, String message, boolean filterSavingInfo, boolean filterDeviceInfo) {
		DebugLogger.log("", "sendVideoLog");
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(message).append(",");
		if (!filterSavingInfo) {
			stringBuilder.append(activity.getSavingInfo()).append(",");
		}
		if (!filterDeviceInfo) {
			stringBuilder.append(DeviceInfo.getDeviceInfo(activity));
		}
		ErrorStore.record(activity, stringBuilder.toString());
	}
	
	/**
	 * Truncates milliseconds to whole seconds, dropping the hour field when it is zero: 65000
	 * gives "01:05", and 3725000 gives 3725 s, which is "01:02:05".
	 */
	private static String formatTime(long time) {
		int timeSpan = (int) (time / 1000);
		int hour = timeSpan / 60 / 60;
		int min = timeSpan / 60 % 60;
		int sec = timeSpan % 60;
		if (hour <= 0) {
			return String.format("%02d:%02d", min, sec);
		}
		return String.format("%02d:%02d:%02d", hour, min, sec);
	}
	
	/**
	 * Reads the editor under the same lock its writers use; the result is empty when there is no
	 * editor, otherwise path, progress and elapsed seconds.
	 */
	final String getSavingInfo() {
		DebugLogger.log("", "getVideoSavingInfo");
		String info = "";
		synchronized (MainActivity.class) {
			if (videoEditor != null) {
				info += videoEditor.getFilePath();
				info += ",Progress=" + videoEditor.getProgress();
				info += ",SpendTime=" + (System.currentTimeMillis() - saveStartTime) / 1000;
			}
		}
		return info;
	}
	
	/**
	 * A new dialog is built only when none is showing, so repeated calls do not stack dialogs. The
	 * button lookups run after show(), once the dialog's content view has been installed.
	 */
	private void showChooseVideoDialog() {
		DebugLogger.log("", "showChooseVideoDialog");
		if (chooseVideoDialog == null || !chooseVideoDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = LayoutInflater.from(this).inflate(R.layout.choose_video_dialog, null);
			builder.setView(layout);
			chooseVideoDialog = builder.create();
			WindowManager.LayoutParams layoutParams = chooseVideoDialog.getWindow().getAttributes();
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			chooseVideoDialog.getWindow().setAttributes(layoutParams);
			chooseVideoDialog.setCanceledOnTouchOutside(false);
			chooseVideoDialog.show();

			View selectBtn = chooseVideoDialog.findViewById(R.id.btn_select_video);
			selectBtn.setOnClickListener(new SelectVideoClickListener(this));

			View takeVideoBtn = chooseVideoDialog.findViewById(R.id.btn_take_video);
			takeVideoBtn.setOnClickListener(new TakeVideoClickListener(this));

			View recentVideoBtn = chooseVideoDialog.findViewById(R.id.btn_recent_video);
			recentVideoBtn.setOnClickListener(new RecentVideoClickListener(this));

			chooseVideoDialog.setOnDismissListener(new ChooseDialogDismissListener(this));
			chooseVideoDialog.setOnKeyListener(new ChooseDialogKeyListener(this));

			// The same view as recentVideoBtn, stored in fields so that updateRecentMediaFile can
			// fill the thumbnail and toggle visibility.
			recentVideoButton = chooseVideoDialog.findViewById(R.id.btn_recent_video);
			recentVideoThumb = (ImageView) chooseVideoDialog.findViewById(R.id.recent_video);
			
			updateRecentMediaFile();
		}
	}

	/**
	 * Asks the media store for the newest video, then shows the recent-video button only when a
	 * URI was found and its thumbnail decoded to a bitmap; in every other case the button is
	 * hidden.
	 */
	private void updateRecentMediaFile() {
		CrashLogger.log("Main:updateRecentMediaFile");
		ErrorStore.record(this, "Main/updateRecentMediaFile");
		if (recentMediaFinder == null) {
			recentMediaFinder = new MediaInfoSink();
		}
		if (AppUtil.loadLatestMedia(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, recentMediaFinder)) {
			recentMediaFinder.update();
		}
		boolean showRecentVideoButton = false;
		if (recentVideoThumb != null && recentVideoButton != null && recentMediaFinder.getLatestUri() != null) {
			Bitmap bmp = ThumbnailLoader.load(recentMediaFinder.getLatestUri());
			if (bmp != null) {
				recentVideoThumb.setImageBitmap(bmp);
				showRecentVideoButton = true;
			} else {
				showRecentVideoButton = false;
			}
		} else {
			showRecentVideoButton = false;
		}
		recentVideoButton.setVisibility(showRecentVideoButton ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Request code 2 is handled in onActivityResult. If no installed app can pick a video, nothing
	 * happens.
	 */
	public final void selectVideo() {
		CrashLogger.log("Main:selectVideo");
		ErrorStore.record(this, "Main/selectVideo");
	    Intent intent = new Intent(Intent.ACTION_PICK);
	    intent.setType("video/*");
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    if (intent.resolveActivity(getPackageManager()) != null) {
	        startActivityForResult(intent, 2);
	    }
	}
	
	/**
	 * Creates an empty "timestamp_*.org.mp4" file in the save directory for the camera app to
	 * fill, and sets inputUri before launching so that onActivityResult (request 1) can load the
	 * file or delete it on cancel. If the file cannot be made, the camera is not started.
	 */
	public final void takeVideo() {
		CrashLogger.log("Main:takeVideo");
		ErrorStore.record(this, "Main/takeVideo");
	    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
	        File videoFile = null;
	        try {
	            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    	    String videoFileName = timeStamp+ "_";
	    		String dir = AppSettings.getSaveDir(this);
	    	    AppUtil.ensureStorageDir(this);
	    		File saveDir = new File(dir);
	    	    videoFile = File.createTempFile(videoFileName,  ".org" + ".mp4", saveDir);
	    	    inputUri = Uri.fromFile(videoFile);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            videoFile = null;
	        }
	        if (videoFile != null) {
	        	takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
	        	takeVideoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// In MediaStore, a quality extra of 1 requests high quality.
				takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
	            startActivityForResult(takeVideoIntent, 1);
	        }
	    }
	}

	/**
	 * Resets all per-file choices and state before the new URI is played. A stored custom quality
	 * (3) becomes preset 0, so a custom rate computed for an earlier clip is never applied. The
	 * player's state callbacks then finish setup in onStateChanged.
	 */
	final void loadVideo() {
		if (trimView != null)trimView.releasePlayer();
		videoQualityIndex = AppSettings.getQualityIndex(this);
		if (videoQualityIndex == 3) {
			videoQualityIndex = 0;
		}
		videoSizeIndex = AppSettings.getSizeIndex(this);
		updateVideoSizeText();
		videoQualityLabels = getResources().getStringArray(R.array.video_quality_list);
		videoQualityText.setText(videoQualityLabels[videoQualityIndex]);
		savingCancelled = false;
		needSave = true;
		targetDimension = 640;
		compressStep = 0;
		saveStartTime = 0;
		trimView.resetClip();
		// Dropped so that the next size-button press rebuilds the menu.
		videoSizeMenu = null;
		// The previous file's editor would answer this file's size and duration.
		synchronized (MainActivity.class) {
			clearVideoEditor(this);
		}
		inputFilePath = AppUtil.getRealPath(this, inputUri);
		trimView.setVideoUri(inputUri);
		trimView.initPlayer();
	}
	
	/**
	 * The first press only records the time and shows a hint. A second press within 3 s destroys
	 * the ad views, finishes the ad activity and kills the process.
	 */
	public final void exitApp() {
		if (System.currentTimeMillis() - lastBackPressTime < 3000) {
			try {
				if (AdActivity.instance != null) {
		            if (AdActivity.adView != null) {
		                AdActivity.adView.destroy();
		                AdActivity.adView = null;
		            }
					if (AdActivity.extraAdView != null) {
						AdActivity.extraAdView.destroy();
						AdActivity.extraAdView = null;
					}
					AdActivity.instance.finish();
					AdActivity.instance = null;
				}
				Process.killProcess(Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(getApplicationContext(), R.string.exit_tip, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Picks the short side from the preset, or the source's short side when the index is out of
	 * range, then scales both sides by it. For a 1920x1080 source and a preset of 480, the ratio
	 * is 0.444, giving about 853 by 480 before roundToEven. The result also refreshes bitsPerPixel
	 * from the file size and duration in milliseconds, then recomputes targetBitRate.
	 */
	final void updateTargetSize() {
		if (videoSizeIndex >= 0 && videoSizeIndex < VideoPresets.sizeValues.length) {
			targetDimension = VideoPresets.sizeValues[videoSizeIndex];
		} else {
			targetDimension = Math.min(getVideoWidth(), getVideoHeight());
		}
		fileSize = FileUtil.getFileSize(inputFilePath);
		targetHeight = targetWidth = targetDimension;
		int sw = getVideoWidth(), sh = getVideoHeight();
		double ratio = targetDimension / (double)Math.min(sw, sh);
		targetWidth = AppUtil.roundToEven(sw * ratio);
		targetHeight = AppUtil.roundToEven(sh * ratio);
		bitsPerPixel = (fileSize * 8.0f / getVideoDuration() / getVideoWidth() / getVideoHeight());
		computeBitRate();
	}

	/**
	 * With custom quality, a custom rate of 100 or below counts as unset and preset 0 is used
	 * instead.
	 */
	final int computeBitRate() {
		if (videoQualityIndex == 3) {
			if (customBitRate > 100) {
				targetBitRate = customBitRate;
			} else {
				targetBitRate = estimateBitRate(0);
			}
		} else {
			targetBitRate = estimateBitRate(videoQualityIndex);
		}
		return targetBitRate;
	}

	/**
	 * Levels outside 0 to 2 return 0. The source bits per pixel are capped, then multiplied by the
	 * output pixel count and the level's factor. Any result under 300 is lifted by 0.9*b + 30: 200
	 * becomes 210, and 0 becomes 30.
	 */
	private int estimateBitRate(int qlevel) {
		int bitrate = 0;
		if (qlevel < 0 || qlevel > 2) return bitrate;
		bitrate = (int) (Math.min(bitsPerPixel, 0.0026855469f) * targetWidth * targetHeight * VideoPresets.qualityFactors[qlevel]);
		if (bitrate * 0.1f < minBitRate) {
			bitrate = (int)(bitrate*0.9+minBitRate);
		}
		return bitrate;
	}

	/**
	 * Builds a fresh editor under the lock and opens the input, then sets the output path, clip
	 * range, codec, bit rates, output size and transforms from the player's state. It returns
	 * false if the input cannot be opened or reports zero width or height. videoFileDetails is
	 * filled only on success.
	 */
	private boolean initVideo() {
		CrashLogger.log("Main:initVideo");
		boolean result = true;
		synchronized (MainActivity.class) {
			videoEditor = new VideoEditor(messageHandler);
		}
		videoEditor.setInputPath(inputFilePath);
		videoEditor.setListener(this);
		if (videoEditor.open()) {
			videoEditor.setOutputPath(savedVideoPath);
			// Set background color
			videoEditor.setBackgroundColor(trimView.getBackgroundColor());
			// Set size
			videoEditor.setWidth(targetDimension);
			videoEditor.setHeight(targetDimension);
			// Set range
			videoEditor.setClipRange(trimView.getStartTime(), trimView.getEndTime());
			// Set video and audio parameters
			videoEditor.setCodec(AppSettings.getCodecIndex(this));
			// Audio gets 10% of the total, snapped to the first step it reaches; for example, 1000
			// gives 100, and the step is the first entry no larger than 100.
			int audioRate = (int)(targetBitRate*0.1);
			int rate;
			int i;
			for (i = 0; i < VideoPresets.audioBitRateSteps.length; ++i) {
				rate = VideoPresets.audioBitRateSteps[i];
				if (audioRate >= rate) {
					break;
				}
			}
			// When no step is reached, the last preset is used, and audio drops to minBitRate
			// (30).
			if (i >= VideoPresets.audioBitRateSteps.length) {
				i = VideoPresets.audioBitRateSteps.length-1;
				audioRate = minBitRate;
			}
			if (audioRate>maxBitRate) {
				audioRate = maxBitRate;
			}
			videoEditor.setBitRate(VideoPresets.audioRatePresets[i], audioRate);
			// Video receives what is left after audio, so the two together stay at targetBitRate.
			videoEditor.setVideoBitRate(targetBitRate - audioRate);
			// Set scale
			int targetSize = AppUtil.roundToEven(targetDimension * (1.0f - ScaleFactors.getScale(trimView.getBorderMode()) * 2));
			int sw = getVideoWidth(), sh = getVideoHeight();
			if (sw > 0 && sh > 0) {
				// For rotation 0 or 180, sw and sh are swapped, so outWidth comes from the
				// reported width: 1920x1080 becomes sw=1080 and sh=1920.
				if (videoEditor.getRotation() % 180 == 0) {
					int t = sw;
					sw = sh;
					sh = t;
				}
				float scale;
				// Position modes 2 and 7 fit the short side to targetSize, and every other mode
				// fits the long side. For 1920x1080 into 640, fitting gives 640x360, while modes 2
				// and 7 give about 1138x640.
				if (trimView.getPositionMode() != 2 && trimView.getPositionMode() != 7) {
					scale = (float)targetSize / Math.max(sh, sw);
				} else {
					scale = (float)targetSize / Math.min(sh, sw);
				}
				int outWidth = AppUtil.roundToEven(sh * scale);
				int outHeight = AppUtil.roundToEven(sw * scale);
				videoEditor.setSize(outWidth, outHeight);
				videoEditor.prepareEditor();
				videoEditor.applyFilters();
				videoEditor.setFlip(trimView.isVFlip(), trimView.isHFlip());
				videoEditor.setUserRotation(trimView.getUserRotation());
				videoEditor.setScaleMode(trimView.getPositionMode());
				videoEditor.setScale(ScaleFactors.getScale(trimView.getBorderMode()));
				videoFileDetails.fileName = savedVideoPath.substring(savedVideoPath.lastIndexOf('/') + 1);
				videoFileDetails.filePath = savedVideoPath;
				videoFileDetails.videoCodec = AppSettings.getCodecIndex(this)==0?"H264":"MPEG-4";
				videoFileDetails.audioCodec = "AAC";
				videoFileDetails.width = outWidth;
				videoFileDetails.height = outHeight;
				videoFileDetails.duration = trimView.getEndTime() - trimView.getStartTime();
				// Adds the user's quarter turns to the source rotation, wrapped to 0 to 359: one
				// turn plus 270 gives 0.
				videoFileDetails.rotation = (trimView.getUserRotation() * 90 + videoEditor.getRotation()) % 360;
			} else {
				ErrorStore.record(this, "Main/SaveVideo/VideoSize=0");
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns 1 when an existing output is reused, -1 on failure or an interrupted wait, -3 when
	 * storage is short, 0 when the save is cancelled, and otherwise the editor's save result. It
	 * sleeps and blocks on the encoder, so calling it on the UI thread would freeze the UI.
	 */
	final int saveVideo() {
		CrashLogger.log("Main:saveVideo");
		if (savedVideoPath == null) {
			prepareOutputPath();
		} else {
			File file = new File(savedVideoPath);
			if (file.exists() && !needSave) {
				return 1;
			} else {
				prepareOutputPath();
			}
		}
		// Only one editor may run at a time, so any running work is cancelled and polled every 100
		// ms until it stops.
		try {
			if (VideoEditor.isBusy()) {
				VideoEditor.cancelAll();
			}
			while (VideoEditor.isBusy()) {
				Thread.sleep(100);
			}
		} catch (Exception | Error e) {
			return -1;
		}
		int result = 0;
		if (!initVideo()){
			result = -1;
		} else {
			boolean freeSpaceEnough = true;
			// Expected size with a 20% margin: bits per millisecond times clip milliseconds,
			// divided by 8 and 1024². A 60000 ms clip at 1000 gives 72,000,000 bits, or about 8.6
			// MB, rounded to 9.
			long needSpaceMB = Math.round(trimView.getClipLength()*targetBitRate*1.2/1024.0/1024.0/8.0);
			if (StorageUtil.getAvailableBytes(AppSettings.getSaveDir(this)) / (1024 * 1024) < needSpaceMB) {
				freeSpaceEnough = false;
				String hint = String.format(getString(R.string.sd_card_space_needed_hint), needSpaceMB);
				hint = getString(R.string.sd_card_space_not_enough_hint) + " " + hint;
				AppUtil.showLongToast(this, hint);
			}
			if (freeSpaceEnough) {
			    Message msg = Message.obtain();
				msg.what = 4;
				// Message 4 makes the handler release the player before encoding starts.
				messageHandler.sendMessage(msg);
				try {
					result = videoEditor.save();
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
				if (savingCancelled) {
					result = 0;
				}
				// Deletes a failed or cancelled output, so that saveVideo's reuse check never
				// finds a partial file.
				if (result <= 0) {
					try {
						File file = new File(savedVideoPath);
						if (file.exists()) {
							if (!file.delete()) {
								DebugLogger.log("", "delete file error");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				result = -3;//sdcard has no enough space
			}
		}
		return result;
	}

	/**
	 * Must run on the UI thread, and ActivityHandler message 2 calls it there. It hides the
	 * progress panel, unlocks the player, queues a relayout (message 6) and lets onClick accept
	 * buttons again.
	 */
	static void resetAfterCompress(MainActivity activity) {
		activity.dialogLayout.setVisibility(View.GONE);
		activity.normalActionView.setVisibility(View.VISIBLE);
		activity.cancelActionView.setVisibility(View.GONE);
		activity.trimView.setInteractionLocked(false);
		Message layoutMessage = Message.obtain();
		layoutMessage.what = 6;
		activity.messageHandler.sendMessage(layoutMessage);
		activity.isCompressing = false;
	}
	
	/**
	 * Type 0 shows the initializing spinner, type 1 a percent from 0 to 100, and type 2 the
	 * cancelling state. Types 0 and 1 are ignored after a cancel, so a late update cannot
	 * overwrite the cancelling view.
	 */
	private void showSaveProgressInner(int progressType, int progress) {
		if(compressingDialog==null || compressingIndeterminateBar==null) return;
		switch (progressType) {
		case 0:
			if (savingCancelled) {
				break;
			}
			compressingIndeterminateBar.setIndeterminate(true);
			compressingIndeterminateBar.setVisibility(View.VISIBLE);
			compressingProgressLayout.setVisibility(View.GONE);
			compressingFileSize.setVisibility(View.GONE);
			compressingTitle.setText(getString(R.string.compressing_dialog_title_initializing));
			break;
		case 1:
			if (savingCancelled) {
				break;
			}
			compressingIndeterminateBar.setIndeterminate(false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) compressingProgressBar.getLayoutParams();
			// The bar's width is the remaining share of the container: at 30% progress, it covers
			// 70% of the width.
			params.width = (100 - progress) * compressingProgressContainer.getWidth() / 100;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			compressingProgressBar.setLayoutParams(params);
			int color1 = getResources().getColor(R.color.compress_begin_color);
			int color2 = getResources().getColor(R.color.compress_end_color);
			int color3 = Color.rgb((int)interpolate(Color.red(color1), Color.red(color2), progress), (int)interpolate(Color.green(color1), Color.green(color2), progress), (int)interpolate(Color.blue(color1), Color.blue(color2), progress));
			compressingProgressBar.setBackgroundColor(color3);
			compressingFileSize.setTextColor(color3);
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			// The shown size slides from the source file size toward the predicted output size: at
			// 50%, 20 MB toward 8 MB shows 14 MB.
			float videoSize = Math.round(trimView.getClipLength()*targetBitRate/8);
			long sizeReal = interpolate(fileSize, (long) videoSize, progress);
			String sizeText = decimalFormat.format(sizeReal / (1024.0f * 1024.0f)) + "M";
			compressingFileSize.setText(sizeText);

			compressingIndeterminateBar.setVisibility(View.GONE);
			compressingProgressLayout.setVisibility(View.VISIBLE);
			compressingFileSize.setVisibility(View.VISIBLE);
			compressingTitle.setText(getString(R.string.compressing_dialog_title_compressing));
			break;
		case 2:
			compressingIndeterminateBar.setIndeterminate(true);
			compressingFileSize.setVisibility(View.GONE);
			compressingIndeterminateBar.setVisibility(View.VISIBLE);
			compressingProgressLayout.setVisibility(View.GONE);
			compressingTitle.setText(getString(R.string.compressing_dialog_title_canceling));
			break;
		}
	}

	/**
	 * Moves from a toward b by p percent in either direction, with integer division truncating:
	 * a=100, b=40 and p=50 give 70.
	 */
	private static long interpolate(long a,long b,int p) {
		return a>b?a-(a-b)*p/100:(b-a)*p/100 + a;
	}

	/**
	 * Deletes leftover ".new.*.mp4" files and their media-store rows from the save directory,
	 * except a file whose name ends the input path. Any error while listing is caught, and the
	 * output name is still built. Two saves in the same second get the same name.
	 */
	private void prepareOutputPath() {
		String saveDir = AppSettings.getSaveDir(this);
		AppUtil.ensureStorageDir(this);
		try {
			final File dir = new File(saveDir);
			for (File f : dir.listFiles()) {
				if (f.isFile()) {
					final String fileName = f.getName();
					if (fileName.startsWith(".new.") && fileName.endsWith(".mp4") && !inputFilePath.endsWith(fileName)) {
						f.delete();
						getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
								new String[] { f.getAbsolutePath() });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		savedVideoPath = AppSettings.getSaveDir(this)
		+ "/Video_Zip_"
		+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
	}
	
	/**
	 * Shows the cancelling state at once. The flag is set, and the editor cancelled, only when an
	 * editor exists, under the lock that guards it.
	 */
	final void cancelSaving() {
		CrashLogger.log("Main:cancelSaving");
		ErrorStore.record(this, "Main/Save/Cancel");
		ErrorStore.record(this, "Main/Save/Cancel:" + getSavingInfo() + "," + DeviceInfo.getDeviceInfo(this));
		showSaveProgressInner(2, 0);
		synchronized (MainActivity.class) {
			if (videoEditor != null) {
				savingCancelled = true;
				try {
					videoEditor.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Below 10 MiB, the size shows one decimal; at 10 MiB and above, it shows whole MiB truncated.
	 * 5,242,880 gives "5.0M", and 15,000,000 gives "14M".
	 */
	static String formatFileSize(long nFileSize) {
		if (nFileSize < 10 * 1024 * 1024) {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			return decimalFormat.format(nFileSize / (1024.0 * 1024.0)) + "M";
		} else {
			return "" + (nFileSize / (1024 * 1024)) + "M";
		}
	}
	
	/**
	 * The loop stops at the first preset no larger than the short side, so every index below it
	 * holds a larger value. The stored index is raised to that point, and it becomes -1 (original)
	 * when no preset fits.
	 */
	private void updateSizeIndex() {
		int w = getVideoWidth();
		int h = getVideoHeight();
		for (minSizeIndex = 0; minSizeIndex < VideoPresets.sizeValues.length; ++minSizeIndex) {
			if (Math.min(w, h) < VideoPresets.sizeValues[minSizeIndex]) {
				continue;
			} else {
				break;
			}
		}
		if (minSizeIndex == VideoPresets.sizeValues.length) {
			videoSizeIndex = -1;
		} else if (videoSizeIndex < minSizeIndex) {
			videoSizeIndex = minSizeIndex;
		}
		updateVideoSizeText();
	}
	
	final void updateVideoSizeText() {
		// A negative index shows the "original" label.
		if (videoSizeIndex < 0 || videoSizeIndex > VideoPresets.sizeValues.length) {
			videoSizeText.setText(getString(R.string.video_size_orginal));
		} else {
			videoSizeText.setText(VideoPresets.sizeLabels[videoSizeIndex]);
		}
	}

	/**
	 * Seeds the slider from the saved position and shows the estimated size, clip length times
	 * custom rate divided by 8. The listeners update or commit the choice.
	 */
	static void showCustomQualityDialog(MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(LayoutInflater.from(activity).inflate(R.layout.custom_video_quality_dialog, null));
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView fileSizeText = (TextView) dialog.findViewById(R.id.calculated_file_size);
		SeekBar qualitySeekBar = (SeekBar) dialog.findViewById(R.id.video_quality_seekbar);
		qualitySeekBar.setProgress(activity.customBitRatePosition);
		activity.computeCustomBitRate();
		fileSizeText.setText("" + formatFileSize(Math.round(activity.trimView.getClipLength() * activity.customBitRate / 8)));
		qualitySeekBar.setOnSeekBarChangeListener(new CustomQualitySeekBarListener(activity, fileSizeText));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new CustomQualityOkListener(activity, dialog));
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new CustomQualityCancelListener(activity, dialog));
	}

	/**
	 * Slides linearly from the high preset, capped at the source rate, toward the source rate: at
	 * source 2000, high 1200 and position 50, the result is 1600. When the source rate is below
	 * the high preset, every position gives the same rate.
	 */
	final void computeCustomBitRate() {
		float org_bitrate = bitsPerPixel * targetWidth * targetHeight;
		float target_high_bitrate =  estimateBitRate(2);
		if (org_bitrate < target_high_bitrate) {
			target_high_bitrate = org_bitrate;
		}
		customBitRate = (int)(target_high_bitrate + (org_bitrate - target_high_bitrate)*(customBitRatePosition/100.0f));
	}
	
	/**
	 * The crash handler is installed before anything else. If the layout fails to inflate, a
	 * fallback screen is shown and all later setup is skipped. A "WidgetProvider" extra opens the
	 * camera, and a "filePath" extra loads that video directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		boolean loadContentViewFailed = false;
		try {
			setContentView(R.layout.main);
		} catch (Exception e) {
			e.printStackTrace();
			new FallbackScreen(this).show();
			loadContentViewFailed = true;
		}
		if (!loadContentViewFailed) {
			chooseVideoDialog = null;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			messageHandler = new ActivityHandler(this);
			previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
			videoQualityText = (TextView) findViewById(R.id.text_video_quality);
			videoSizeText = (TextView) findViewById(R.id.text_video_size);
			compressingDialog = findViewById(R.id.video_compressing_dlg);
			compressingIndeterminateBar = (ProgressBar)findViewById(R.id.compressing_indeterminate_progressbar);
			dialogLayout = findViewById(R.id.dialog_layout_with_background);
			compressingTitle = (TextView) findViewById(R.id.compressing_dialog_title);
			compressingFileSize = (TextView) findViewById(R.id.compressing_file_size);
			compressingProgressBar = findViewById(R.id.compressing_progressbar);
			compressingProgressLayout = findViewById(R.id.compressing_progressbar_layout);
			compressingProgressContainer = findViewById(R.id.compressing_progress_layout);
			dialogLayout.setVisibility(View.GONE);
			reselectVideoTipLayout = findViewById(R.id.reselect_video_tip_layout);
			if (reselectVideoTipLayout != null) {
				// The tip shows only on the first launch, because the flag is written as soon as
				// it is shown.
				if (!AppSettings.getPrefs(this).getBoolean("isReselectVideoTipShown", false)) {
					reselectVideoTipLayout.setVisibility(View.VISIBLE);
					AppSettings.getPrefs(this).edit().putBoolean("isReselectVideoTipShown", true).commit();
					reselectVideoTipLayout.setOnClickListener(new ReselectTipClickListener(this));
				} else {
					reselectVideoTipLayout.setVisibility(View.GONE);
				}
			}
			View btn_add = findViewById(R.id.btn_add);
			View btn_compress = findViewById(R.id.btn_compress);
			View btn_video_quality = findViewById(R.id.btn_video_quality);
			View btn_video_size = findViewById(R.id.btn_video_size);
			btn_add.setOnClickListener(this);
			btn_compress.setOnClickListener(this);
			btn_video_quality.setOnClickListener(this);
			btn_video_size.setOnClickListener(this);
			if (videoFileDetails == null) {
				videoFileDetails = new VideoFileDetails();
			}
			trimCurrentTime = (TextView) findViewById(R.id.trim_current_time);
			trimCurrentTime.setVisibility(View.GONE);
			videoCutBar = (VideoCutBar)findViewById(R.id.video_cut_bar);
			videoCutBar.setListener(this);
			trimView = new VideoPlayerView(this);
			trimView.setCallback(this);
			trimView.setOnTouchListener(this);
			previewLayout.addView(trimView);
			videoQualityIndex = AppSettings.getQualityIndex(this);
			videoSizeIndex = AppSettings.getSizeIndex(this);
			compressingDialog.findViewById(R.id.btn_cancel).setOnClickListener(new CancelSavingClickListener(this));
			if (getIntent()!= null) {
				if (getIntent().getStringExtra("WidgetProvider")!=null) {
					takeVideo();
					launchedFromIntent = true;
				} else {
					String inputPath =  getIntent().getStringExtra("filePath");
					if (inputPath!=null) {
						inputUri = Uri.parse(inputPath);
						loadVideo();
						launchedFromIntent = true;
					}
				}
			}
			try {
				// Old .dmp files are removed. A stored crash-log path is handed to CrashLogTask on
				// its own thread, so the UI thread does not wait for it.
				File crashDir = new File(AppUtil.getCrashDir(this));
				for (File file : crashDir.listFiles()) {
					if (file.isFile() && file.getName().endsWith(".dmp")) {
						file.delete();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			final String crashLog = AppSettings.getPrefs(this).getString("Crash_Log_File", null);
			if(crashLog!=null){
				new Thread(new CrashLogTask(this, crashLog)).start();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without a playable input, the chooser reopens on every resume, except right after an
		// intent launch.
		if (!launchedFromIntent && (inputFilePath == null || !FileUtil.exists(inputFilePath))) {
			showChooseVideoDialog();
		}
		updateVideoSizeText();
		videoQualityLabels = getResources().getStringArray(R.array.video_quality_list);
		videoQualityText.setText(videoQualityLabels[videoQualityIndex]);
		// From the third launch on, the rate dialog appears once; the flag is written right away,
		// so any later resume skips it.
		if (AppSettings.getLaunchCount(this)>=3 && !AppSettings.getPrefs(this).getBoolean("isRated", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = LayoutInflater.from(this).inflate(R.layout.rate_dialog, null);
			builder.setView(layout);
			AlertDialog dialog = builder.create();
			dialog.show();
			View btn_OK = dialog.findViewById(R.id.btn_rate_OK);
			btn_OK.setOnClickListener(new RateClickListener(this,dialog));
			View btn_feedback = dialog.findViewById(R.id.btn_rate_feedback);
			btn_feedback.setOnClickListener(new FeedbackClickListener(this,dialog));
			View btn_skip = dialog.findViewById(R.id.btn_rate_skip);
			btn_skip.setOnClickListener(new SkipRateClickListener(this,dialog));
			AppSettings.getPrefs(this).edit().putBoolean("isRated", true).commit();
		}
		launchedFromIntent = false;
	}
	
	// Select video, Take video dialog
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CrashLogger.log("Main:onActivityResult:" + requestCode + ",resultCode=" + resultCode);
		// Any result other than OK clears inputUri. For the camera request, the empty file
		// pre-created by takeVideo is also deleted.
		if (resultCode != RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (inputUri != null) {
					try {
						String file = AppUtil.getRealPath(this, inputUri);
						if (file != null) {
							File f = new File(file);
							if (f.exists()) {
								f.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			inputUri = null;
			super.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// take video
				// Loads the recorded clip, reports where it was saved, and asks the media scanner
				// to index it.
				if (inputUri != null) {
					loadVideo();
					AppUtil.showLongToast(MainActivity.this, getString(R.string.save_success_hint) + AppSettings.getSaveDir(this));
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, inputUri));
				}
				break;
			case 2:// Select video
				if (data != null) {
					inputUri = data.getData();
					if(inputUri!=null)loadVideo();
				}
				break;
			}
			// Covers a picker result without data and a camera result without a pre-created file.
			if (inputUri == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.open_video_failed_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public final void onStateChanged(int state, int extra1, int extra2) {
		switch (state) {
			case 2:
				if (videoCutBar != null)
				{
					videoCutBar.setCutEnabled(false);
				}
				showDialog(4097);
				break;
			case -1:
				if (videoCutBar != null)
				{
					videoCutBar.setCutEnabled(false);
				}
				// Extras 1 and Integer.MIN_VALUE signal that the file could not be opened, so the
				// user is sent back to the chooser.
				if (extra1 == 1 && extra2 == Integer.MIN_VALUE){
					AppUtil.showLongToast(MainActivity.this, getString(R.string.open_video_failed_hint));
					showChooseVideoDialog();
					ErrorStore.record(this, "Main/OpenVideoFileFailed/Path=" + inputFilePath);
				}
				try {
					dismissDialog(4097);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
				dismissDialog(4097);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				if (videoCutBar != null) {
					videoCutBar.setRange(trimView.getDuration(), trimView.getStartTime(), trimView.getEndTime());
					videoCutBar.setCutEnabled(true);
					videoCutBar.reset();
				}
				// updateSizeIndex must run first, because updateTargetSize reads the index it may
				// change.
				updateSizeIndex();
				updateTargetSize();
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}


	@Override
	public final void onClipChanged(int start, int end) {
		needSave = true;
		trimView.setClipRange(start, end);
		if (selectedView != null) {
			if (selectedView.getId() == R.id.btn_trimleft) {
				trimCurrentTime.setText(formatTime(start));
			} else {
				trimCurrentTime.setText(formatTime(end));
			}
			updateTargetSize();
		}
	}

	@Override
	public final void onDragStart(View view) {
		selectedView = view;
		trimView.pauseVideo();
		trimView.setControlsVisibility(View.INVISIBLE);
		trimCurrentTime.setVisibility(View.VISIBLE);
		trimCurrentTime.bringToFront();
	}

	@Override
	public final void onDragEnd() {
		selectedView = null;
		trimView.setControlsVisibility(View.VISIBLE);
		trimCurrentTime.setVisibility(View.GONE);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 4097:
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.video_loading_progress_title));
				loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			dialog = loadingDialog;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (compressingDialog.isShown()) {
				cancelSaving();
			} else {
				synchronized (MainActivity.class) {
					if (videoEditor != null) {
						try {
							VideoEditor.cancelAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					exitApp();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (AdActivity.instance != null) {
				            if (AdActivity.adView != null) {
				                AdActivity.adView.destroy();
				                AdActivity.adView = null;
				            }
							if (AdActivity.extraAdView != null) {
								AdActivity.extraAdView.destroy();
								AdActivity.extraAdView = null;
							}
							AdActivity.instance.finish();
							AdActivity.instance = null;
						}
						Process.killProcess(Process.myPid());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onStop() {
		CrashLogger.log("Main:onStop");
		trimView.pauseVideo();
		super.onStop();
	}
	
	@Override
	public void onPause() {
		CrashLogger.log("Main:onPause");
		// Playback pauses whenever the screen leaves the foreground.
		AppSettings.saveFileSource(this, FileSourceType.MAIN_PAGE);
		trimView.pauseVideo();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// The compress path needs mounted external storage. It then shows the progress panel,
		// locks the player and starts the save thread; the rest of the work continues in saveVideo
		// and ActivityHandler.
		if (isCompressing)
			return;
		switch (v.getId()) {
		case R.id.btn_add:
			CrashLogger.log("Main:btn_add");
			ErrorStore.record(this, "Main/Add");
			showChooseVideoDialog();
			if (reselectVideoTipLayout != null) {
				reselectVideoTipLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_compress:

			CrashLogger.log("Main:btn_compress");
			ErrorStore.record(this, "Main/Compress");
			ErrorStore.record(this, "Main/Compress/Format:" + AppUtil.getFileExtension(inputFilePath));
			compressStep = 0;
			trimView.pauseVideo();
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				AppUtil.showLongToast(this, getString(R.string.sd_card_not_mounted_hint));
				break;
			}
			savingCancelled = false;
			dialogLayout.setVisibility(View.VISIBLE);
			normalActionView.setVisibility(View.GONE);
			cancelActionView.setVisibility(View.VISIBLE);
			compressingDialog.setVisibility(View.VISIBLE);
			compressingTitle.setText(getString(R.string.compressing_dialog_title_initializing));
			compressingFileSize.setVisibility(View.GONE);

			showSaveProgressInner(0, 0);
			isCompressing = true;
			trimView.setInteractionLocked(true);
			showSaveProgressInner(0, 0);

			new SaveVideoThread(this).start();
			break;

		case R.id.btn_video_size:
			CrashLogger.log("Main:VideoSize");
			ErrorStore.record(this, "Main/VideoSize");
			// The size menu is built lazily and rebuilt after loadVideo clears it. The last
			// argument is true when at most one size label exists.
			if (videoSizeMenu == null) {
				VideoSizeSelectListener sizeSelectListener = new VideoSizeSelectListener(this);
				VideoSizeMenuDismissListener sizeMenuDismissListener = new VideoSizeMenuDismissListener(this);
				videoSizeMenu = new OptionPopupMenu(this, findViewById(R.id.video_size_more),
						sizeSelectListener, sizeMenuDismissListener, VideoPresets.sizeLabels, VideoPresets.sizeLabels.length <= 1);
			}
			if (videoSizeMenu != null)
				videoSizeMenu.show();
			break;

		case R.id.btn_video_quality:
			CrashLogger.log("Main:VideoQuality");
			ErrorStore.record(this, "Main/VideoQuality");
			// The quality menu is built once, with the labels loaded when the button is first
			// pressed.
			if (videoQualityMenu == null) {
				VideoQualitySelectListener qualitySelectListener = new VideoQualitySelectListener(this);
				videoQualityMenu = new OptionPopupMenu(this, findViewById(R.id.video_quality_more),
						qualitySelectListener, null, videoQualityLabels, false);
			}
			videoQualityMenu.show();
			break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		CrashLogger.log("Main:onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		String s = savedInstanceState.getString("orgVideoUri");
		if (s != null) {
			inputUri = Uri.parse(s);
		}
		inputFilePath = savedInstanceState.getString("orgInputFilePath");
		savedVideoPath = savedInstanceState.getString("savedVideoPath");
		needSave = savedInstanceState.getBoolean("isNeed2Save", needSave);
		videoFileDetails = savedInstanceState.getParcelable("mVideoFileDetails");
		customBitRatePosition = savedInstanceState.getInt("customBitRatePosition");
		customBitRate = savedInstanceState.getInt("customBitRate");
		videoSizeIndex = savedInstanceState.getInt("videoSizeIndex");
		videoQualityIndex = savedInstanceState.getInt("videoQualityIndex");
		trimView.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CrashLogger.log("Main:onSaveInstanceState");
		super.onSaveInstanceState(outState);
		if (inputUri != null) {
			outState.putString("orgVideoUri", inputUri.toString());
		}
		outState.putString("savedVideoPath", savedVideoPath);
		outState.putString("orgInputFilePath", inputFilePath);
		outState.putBoolean("isNeed2Save", needSave);
		outState.putSerializable("orgFileSource", FileSourceType.DEFAULT);
		outState.putParcelable("mVideoFileDetails", videoFileDetails);
		outState.putInt("customBitRatePosition", customBitRatePosition);
		outState.putInt("customBitRate", customBitRate);
		outState.putInt("videoQualityIndex", videoQualityIndex);
		outState.putInt("videoSizeIndex", videoSizeIndex);
		AppSettings.saveFileSource(this, FileSourceType.MAIN_PAGE);
		trimView.saveState(outState);
	}
	
	/**
	 * Uses the player's width when known. Otherwise it opens an editor lazily, which stays cached
	 * for the other getters, and takes width or height from it depending on rotation. It returns 0
	 * when the file cannot be opened.
	 */
	private int getVideoWidth() {
		int width = trimView.getVideoWidth();
		if (width <= 0) {
			if (videoEditor == null) {
				synchronized (MainActivity.class) {
					videoEditor = new VideoEditor(messageHandler);
				}
				videoEditor.setInputPath(inputFilePath);
				videoEditor.setListener(this);
				if (!videoEditor.open()) {
					return 0;
				}
			}
			if (videoEditor.getRotation() % 180 == 0) {
				width = videoEditor.getWidth();
			} else {
				width = videoEditor.getHeight();
			}
		}
		return width >= 0 ? width : 0;
	}

	/**
	 * Mirrors getVideoWidth, taking the editor's other side when the rotation is 90 or 270.
	 */
	private int getVideoHeight() {
		int height = trimView.getVideoHeight();
		if (height <= 0) {
			if (videoEditor == null) {
				synchronized (MainActivity.class) {
					videoEditor = new VideoEditor(messageHandler);
				}
				videoEditor.setInputPath(inputFilePath);
				videoEditor.setListener(this);
				if (!videoEditor.open()) {
					return 0;
				}
			}
			if (videoEditor.getRotation() % 180 == 0) {
				height = videoEditor.getHeight();
			} else {
				height = videoEditor.getWidth();
			}
		}
		return height >= 0 ? height : 0;
	}
	
	/**
	 * Uses the player's duration or the editor's seconds times 1000, so the result is always in
	 * milliseconds, and 0 on failure.
	 */
	private int getVideoDuration() {
		int duration = trimView.getDuration();
		if (duration <= 0) {
			if (videoEditor == null) {
				synchronized (MainActivity.class) {
					videoEditor = new VideoEditor(messageHandler);
				}
				videoEditor.setInputPath(inputFilePath);
				videoEditor.setListener(this);
				if (!videoEditor.open()) {
					return 0;
				}
			}
			duration = (int)(videoEditor.getDurationSec()*1000.0);
		}
		return duration >= 0 ? duration : 0;
	}

	/**
	 * Holds the activity weakly, so queued messages never keep a finished activity alive. Message
	 * 2 ends a save (arg2 > 0 opens the share page), 4 and 5 release and start the player, 6
	 * relayouts, 4097 draws progress (arg1 type, arg2 percent), and 4098 records a log.
	 */
	static final class ActivityHandler extends Handler {

		public ActivityHandler(MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			final MainActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 2:
					if (activity.compressingDialog != null) {
						if (msg.arg2 > 0) {
							MainActivity.gotoSharePage(activity);
						}
						MainActivity.resetAfterCompress(activity);
					}
					break;
				case 4:// release player
					if (activity.trimView != null) {
						activity.trimView.releasePlayer();
					}
					break;
				case 5:// start player
					if (activity.trimView != null) {
						activity.trimView.initPlayer();
					}
					break;
				case 6:
					if (activity.trimView != null) {
						activity.trimView.layoutVideo(true);
					}
					break;
				case 4097: {
					activity.showSaveProgressInner(msg.arg1, msg.arg2);
					break;
				}
				case 4098: {
					MainActivity.sendVideoLog(activity, (String) msg.obj, msg.arg1 > 0, msg.arg2 > 0);
					break;
				}
				}
			}
		}

		public WeakReference<MainActivity> activityRef;
	}
}
