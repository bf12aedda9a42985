/*
 * Plays a video clip limited by startTime and endTime through a MediaPlayer, which draws onto a
 * TextureView on API 14 and later or a SurfaceView before that. Once a valid surface and URI
 * exist, initPlayer prepares a player asynchronously, and onPrepared applies the pending
 * targetState and targetPosition. releasePlayer records these from a prepared player, so a later
 * player resumes there. While playing, a 50 ms Timer goes through PlayerTimerTask and
 * TimerUpdateRunnable to the main thread, where updateProgress moves the bar and stops or loops at
 * the clip end. State codes go to a PlayerStateListener, and a Bundle carries the clip, transform
 * and target settings.
 */
package com.jalralin.trimmer.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalralin.trimmer.data.ScaleFactors;
import com.jalralin.util.AppUtil;
import com.jalralin.util.CrashLogger;
import com.jalralin.util.DebugLogger;
import com.jalralin.util.ElapsedTimer;
import com.jalralin.util.ErrorStore;
import com.cddo.jalralin.trimmer.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public final class VideoPlayerView extends FrameLayout
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener
{
	/**
	 * Shared by every instance: initPlayer adds one per MediaPlayer it creates and releasePlayer
	 * subtracts one per player it frees, and each change is logged.
	 */
	public static int playerCount = 0;

	/**
	 * An optional second listener for playback events; every call on it is guarded by a null
	 * check.
	 */
	PlaybackListener stateListener;
	/**
	 * The surface the player renders to; initPlayer returns without doing anything until it is set
	 * and valid.
	 */
	Surface surface;
	/**
	 * The clip bounds, in the milliseconds of MediaPlayer positions; when both are 0, onPrepared
	 * treats the video as new and sets endTime to the full duration.
	 */
	private int startTime = 0;
	private int endTime = 0;
	/**
	 * State codes: -1 error, 0 released, 2 preparing, 3 prepared, 4 paused, 5 playing, 6 stopped
	 * at clip end; tests of ">= 3" mean a prepared player.
	 */
	int playState = 0;
	/**
	 * The state and position that the next onPrepared restores; taps set the state, and
	 * releasePlayer sets both from a prepared player.
	 */
	private int targetState = 0;
	private int targetPosition = 0;
	/**
	 * The last position learned from a finished seek, a pause or a completion; it stays -1 until
	 * one of these happens.
	 */
	private int currentPosition = -1;
	private boolean vFlip = false;
	private boolean hFlip = false;
	/**
	 * Counted in quarter turns, since layoutVideo rotates by userRotation * 90 degrees.
	 */
	private int userRotation = 0;
	private int backgroundColor = 0;
	private int borderMode = 0;
	/**
	 * Mode 7 fills the container with no border, 2 scales the video to cover the area, and 3 to 6
	 * push it to the left, top, right or bottom edge.
	 */
	private int positionMode = 7;
	/**
	 * While true, onClick ignores taps on both the video area and the rewind button.
	 */
	private boolean interactionLocked = false;
	private boolean playerReady;
	/**
	 * The top-left of the transformed, unrotated video inside the bordered area; layoutVideo
	 * stores it on refresh and reuses it to keep the placement on later layouts.
	 */
	private PointF offset = new PointF();
	/**
	 * Applied to both channels of each new player in initPlayer.
	 */
	private float volume = 1.0F;
	Context context;
	private ProgressBar progressBar;
	private PlayerStateListener callback;
	/**
	 * Chosen once in the constructor from the API level, and it decides both how the surface is
	 * given to the player and how layout is done.
	 */
	private boolean useTextureView;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private View surfaceViewLayout;
	private Timer progressTimer;
	private TimerTask progressTask;
	private TextureView textureView;
	private Uri videoUri;
	private ImageView gotoBeginButton;
	private View videoLayout;
	private View displayLayout;
	private View controlLayout;
	private int videoWidth;
	private int videoHeight;
	private int duration;
	private MediaPlayer mediaPlayer;

	/**
	 * The context must implement PlayerStateListener, or the cast below throws ClassCastException;
	 * the inflated layout must contain every id looked up here.
	 */
	public VideoPlayerView(Context context)
	{
		super(context);
		this.context = context;
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videoplayer, this);
		videoLayout = findViewById(R.id.video_layout);
		displayLayout = findViewById(R.id.display_layout);
		controlLayout = findViewById(R.id.video_ctrl_layout);
		progressBar = ((ProgressBar)findViewById(R.id.video_progressbar));
		gotoBeginButton = ((ImageView)findViewById(R.id.btn_gotobegin));
		callback = ((PlayerStateListener)context);
		surfaceViewLayout = findViewById(R.id.surfaceView_layout);
		// TextureView only exists from API 14, so older devices get the surface through
		// SurfaceHolder callbacks on this view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			useTextureView = false;
			surfaceView = new SurfaceView(context);
			((RelativeLayout)surfaceViewLayout).addView(surfaceView);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// Before API 11 the surface type has to be set explicitly for video to be pushed into
			// it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceView.setVisibility(View.VISIBLE);
		}
		else
		{
			useTextureView = true;
			ElapsedTimer.getInstance();
			// Paired with the stop in onPrepared, which logs how long loading took.
			ElapsedTimer.logElapsed("init VideoPlayer time");
			textureView = new TextureView(context);
			((RelativeLayout)surfaceViewLayout).addView(textureView);
			// surfaceCreated only fires for the SurfaceView, so in this mode the surface field is
			// not set by any method of this class.
			textureView.setSurfaceTextureListener(new VideoSurfaceTextureListener(this));
			textureView.setVisibility(View.VISIBLE);
		}
		// Taps on the video area and on the rewind button both go to onClick, which tells them
		// apart by view id.
		surfaceViewLayout.setOnClickListener(this);
		setFocusableInTouchMode(true);
		surfaceViewLayout.setClickable(true);
		// Kept hidden until updateControls shows it for the paused state.
		gotoBeginButton.setVisibility(View.INVISIBLE);
		gotoBeginButton.setOnClickListener(this);
	}

	/**
	 * Replaces the context listener set in the constructor; null is allowed, because setState
	 * checks for it.
	 */
	public final void setCallback(PlayerStateListener playerStateListener)
	{
		callback = playerStateListener;
	}

	public final int getStartTime()
	{
		return this.startTime;
	}

	public final int getEndTime()
	{
		return this.endTime;
	}

	public final int getVideoWidth()
	{
		return this.videoWidth;
	}

	public final int getVideoHeight()
	{
		return this.videoHeight;
	}

	public final int getDuration()
	{
		return this.duration;
	}

	public final int getClipLength()
	{
		// Counts both ends: with start 1000 and end 4000 it returns 3001.
		return this.endTime - this.startTime + 1;
	}

	public final int getBorderMode()
	{
		return this.borderMode;
	}

	public final int getPositionMode()
	{
		return this.positionMode;
	}

	public final boolean isVFlip()
	{
		return this.vFlip;
	}

	public final boolean isHFlip()
	{
		return this.hFlip;
	}

	public final int getUserRotation()
	{
		return this.userRotation;
	}

	public final void setInteractionLocked(boolean locked)
	{
		this.interactionLocked = locked;
	}

	/**
	 * Takes effect at the next initPlayer; a player that already exists keeps its old source.
	 */
	public final void setVideoUri(Uri uri)
	{
		videoUri = uri;
	}

	/**
	 * Stops the periodic progress tick; calling it again does nothing, because both references are
	 * set to null.
	 */
	private void cancelTimers()
	{
		if (progressTimer != null)
		{
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null)
		{
			progressTask.cancel();
			progressTask = null;
		}
	}

	private void updateControls()
	{
		// Paused shows the controls with the rewind button, ended shows them without it and also
		// reports a pause, and playing hides them; any other state leaves the views as they are.
		switch (playState)
		{
		case 4:
			this.controlLayout.setVisibility(View.VISIBLE);
			this.gotoBeginButton.setVisibility(View.VISIBLE);
			break;
		case 6:
			this.controlLayout.setVisibility(View.VISIBLE);
			this.gotoBeginButton.setVisibility(View.INVISIBLE);
			if (stateListener != null)
			  stateListener.onPlaybackPaused();
			break;
		case 5:
			this.controlLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Updates the progress bar; stops or loops playback once the clip end is reached.
	 */
	final void updateProgress()
	{
		// Runs on the main thread about every 50 ms while playing. For example, start 2000, end
		// 5000 and position 3200 give progress 1200 out of a maximum of 3000.
		if (this.mediaPlayer != null)
		{
			try
			{
				// Reaching endTime either jumps back to startTime when looping or pauses and marks
				// the clip as ended (state 6).
				if (this.mediaPlayer.getCurrentPosition() >= this.endTime)
				{
					if (this.mediaPlayer.isLooping())
					{
						rewindToStart();
					}
					else
					{
						pauseVideo();
						setState(6, 0, 0);
						updateControls();
					}
				}
				// Once ended, the bar is held full and the ticks stop; this also covers an end
				// found earlier in this same tick.
				if (playState == 6)
				{
					this.progressBar.setProgress(this.endTime - this.startTime);
					cancelTimers();
				}
				else
				{
					this.progressBar.setProgress(this.mediaPlayer.getCurrentPosition() - this.startTime);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (this.progressTimer != null)
		{
			this.progressTimer.cancel();
		}
	}
	/**
	 * 初始化播放器实例
	 */
	public final void initPlayer()
	{
		// Returns early without a valid surface or URI, or when a player is already prepared
		// (state 3 or higher); otherwise it builds a new player, and onPrepared finishes the work.
		CrashLogger.log("VideoPlayer:initPlayer");
		DebugLogger.log("VideoPlayer", "InitPlayer:"+playState+", mVideoUri="+videoUri);
		if ((this.playState >= 3) || (surface == null) || (!surface.isValid()) || (videoUri == null))
			return;
		if (2 != this.playState)
			setState(2, 0, 0);
		releasePlayer();
		playerReady = false;
		try
		{
			mediaPlayer = new MediaPlayer();
			playerCount += 1;
			DebugLogger.log("PlayerCount", "Create Player:" + playerCount);
			// A TextureView supplies a bare Surface, while the SurfaceView path binds the player
			// through its holder.
			if (useTextureView)
			{
				mediaPlayer.setSurface(surface);
			}
			else
			{
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setDataSource(context, videoUri, null);
			this.mediaPlayer.setVolume(this.volume, this.volume);
			// Returns at once; no playback calls may be made on the player until onPrepared runs.
			mediaPlayer.prepareAsync();
      // Loading is only announced while the second listener reports a state below 3.
      if ((stateListener != null) && (stateListener.getState() < 3))
        stateListener.onLoadingStarted();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			// The failure is reported as state -1, with extras 1 and Integer.MIN_VALUE.
			setState(-1, 1, Integer.MIN_VALUE);
			return;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			setState(-1, 1, Integer.MIN_VALUE);
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Each failure reports the error state, so the next tap builds a new player.
			setState(-1, 1, Integer.MIN_VALUE);
		}
	}

	/**
	 * Reports position 0 and then restarts at startTime. With no player it asks for play at
	 * startTime and builds one; with an unprepared player only the position report happens.
	 */
	private void rewindToStart()
	{
    if (this.stateListener != null)
      this.stateListener.onPositionChanged(0);
    if (this.mediaPlayer == null)
    {
      this.targetState = 5;
      this.targetPosition = this.startTime;
      initPlayer();
    }
    else if (playState >= 3)
    {
      pauseVideo();
      this.mediaPlayer.seekTo(this.startTime);
      playVideo();
    }
	}

	/**
	 * Does nothing while the player is already playing. Otherwise it starts the player, marks
	 * state 5 and replaces any old timer, so ticks are never doubled.
	 */
	private void playVideo()
	{
    CrashLogger.log("VideoPlayer:playVideo");
    if ((this.mediaPlayer != null) && (!this.mediaPlayer.isPlaying()))
    {
      this.mediaPlayer.start();
      if (this.stateListener != null)
        this.stateListener.onPlaybackStarted();
      setState(5, 0, 0);
      if (this.progressTimer != null)
        this.progressTimer.cancel();
      if (this.progressTask != null)
        this.progressTask.cancel();
      this.progressTimer = new Timer();
      this.progressTask = new PlayerTimerTask(this);
      // The first tick comes at once, then one every 50 ms until cancelTimers runs.
      this.progressTimer.schedule(this.progressTask, 0L, 50L);
      updateControls();
    }
	}

	/**
	 * The listener and the controls are updated even when nothing was playing, so a call always
	 * leaves the paused look on screen.
	 */
	public final void pauseVideo()
	{
    CrashLogger.log("VideoPlayer:pauseVideo");
    if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying()))
    {
      this.mediaPlayer.pause();
      setState(4, 0, 0);
      // Kept so that releasePlayer can resume at this point.
      this.currentPosition = this.mediaPlayer.getCurrentPosition();
      cancelTimers();
    }
    if (this.stateListener != null)
    	this.stateListener.onPlaybackPaused();
    updateControls();
	}

	/**
	 * Frees the player and marks state 0; with no player it only cancels the timers. The next
	 * initPlayer builds a new player that resumes from the recorded target.
	 */
	public final void releasePlayer()
	{
		CrashLogger.log("VideoPlayer:releasePlayer");
		if (mediaPlayer != null)
		{
			// For prepared, paused, playing or ended states, the state and position are captured as
			// the resume point before setState(0) overwrites playState. While playing, the position
			// is read now, as currentPosition only follows seeks and pauses. Below state 3
			// (preparing, or failed) the requested target, such as a tap's play, stays.
			if (playState >= 3)
			{
				if (playState == 5)
					currentPosition = mediaPlayer.getCurrentPosition();
				targetState = playState;
				targetPosition = currentPosition;
			}
			// Reset before release so the player drops its source and surface before it is freed.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			setState(0, 0, 0);
			playerCount -= 1;
			DebugLogger.log("PlayerCount", "Release Player:" + playerCount);
		}
		cancelTimers();
	}

	@Override
	public final void setBackgroundColor(int color)
	{
		backgroundColor = color;
		surfaceViewLayout.setBackgroundColor(color);
	}

	public final int getBackgroundColor()
	{
		return this.backgroundColor;
	}

	/**
	 * Moves the clip to the new bounds, marks it as ended and seeks to whichever bound changed, so
	 * that frame is shown: 1000-5000 to 1000-4000 seeks to 4000. With no player it only starts one
	 * and does not store the range; before preparation it does nothing.
	 */
	public final void setClipRange(int startTime, int endTime)
	{
		int seekPosition;
		// Compared before the fields are assigned below, so this reads the old startTime.
		if (startTime != this.startTime)
			seekPosition = startTime;
		else
			seekPosition = endTime;
		if (this.mediaPlayer == null)
		{
			initPlayer();
		}
		else
		{
	    boolean prepared = false;
	    if (this.mediaPlayer != null)
	    {
	    	if (this.playState >= 3)
	    		prepared = true;
	    }
				
			if (prepared)
			{
				// Marked as ended first, so updateControls shows the controls and reports a pause.
				setState(6, 0, 0);
				updateControls();
				this.startTime = startTime;
				this.endTime = endTime;
				this.progressBar.setMax(this.endTime - this.startTime);
				this.progressBar.setProgress(0);
				this.mediaPlayer.seekTo(seekPosition);
				if (this.stateListener != null)
				{
					this.stateListener.onClipLengthChanged(this.endTime - this.startTime);
					this.stateListener.onPositionChanged(0);
				}
				
			}

		}
	}

	public final void setControlsVisibility(int visibility)
	{
		this.controlLayout.setVisibility(visibility);
	}

	/**
	 * Lays out the TextureView, or sizes the SurfaceView to the video's aspect ratio.
	 */
	private boolean adjustContainerSize(boolean refreshFlag)
	{
		// Always returns true, whichever branch runs.
		if (useTextureView)
		{
			layoutVideo(refreshFlag);
		}
		else
		{
			float width = surfaceViewLayout.getWidth();
			float height = surfaceViewLayout.getHeight();
			// Sizing waits until both the container and the video have non-zero sizes.
			if ((useTextureView) || (width <= 0.0F) || (height <= 0.0F) || (this.videoWidth <= 0) || (this.videoHeight <= 0))
			{
				return true;
			}
			else
			{
				float sx;
				float sy;
				// The video's longer side takes the full container extent. For example, a
				// 1920x1080 video in a 1000x800 area gives sx 1 and sy 0.5625, so the view is 1000
				// by 450.
				if (this.videoWidth > this.videoHeight)
				{
					sx = 1.0F;
					sy = (float)this.videoHeight / this.videoWidth;
				}
				else
				{
					sx = (float)this.videoWidth / this.videoHeight;
					sy = 1.0F;
				}
				int lw = (int)Math.ceil(sx * width);
				int lh = (int)Math.ceil(sy * height);
				// Rounds an odd size up to even: 451 becomes 452.
				lw += (lw % 2);
				lh += (lh % 2);
				RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
				layoutparams.width = lw;
				layoutparams.height = lh;
				layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				surfaceView.setLayoutParams(layoutparams);
			}
		}
		return true;
	}

	/**
	 * Reads back what saveState wrote, using the default given for each missing key; the target
	 * state and position only take effect at the next onPrepared.
	 */
	public final void restoreState(Bundle bundle)
	{
		targetState = bundle.getInt("mTargetState", 0);
		targetPosition = bundle.getInt("mTargetPosition", 0);
		backgroundColor = bundle.getInt("mBackgroundColor");
		// Applies the color to the container again, not just to the field.
		setBackgroundColor(backgroundColor);
		userRotation = bundle.getInt("mUserRotation", userRotation);
		vFlip = bundle.getBoolean("mIsVFlip", false);
		hFlip = bundle.getBoolean("mIsHFlip", false);
		startTime = bundle.getInt("mStartTime", startTime);
		endTime = bundle.getInt("mEndTime", endTime);
		positionMode = bundle.getInt("mPositionMode", 1);
		borderMode = bundle.getInt("mBorderMode", 0);
		offset.x = bundle.getFloat("xOffset", 0.0F);
		offset.y = bundle.getFloat("yOffset", 0.0F);
		volume = bundle.getFloat("mVolume");
		String str = bundle.getString("mVideoUri");
		// The URI is only replaced when one was saved.
		if (str != null)
			videoUri = Uri.parse(str);
	}

	/**
	 * Saves targetState and targetPosition rather than the live state; releasePlayer fills these
	 * from a prepared player, so releasing before saving keeps the current state.
	 */
	public final void saveState(Bundle bundle)
	{
		bundle.putSerializable("mTargetState", Integer.valueOf(targetState));
		bundle.putInt("mTargetPosition", targetPosition);
		bundle.putInt("mBackgroundColor", backgroundColor);
		bundle.putInt("mUserRotation", userRotation);
		bundle.putBoolean("mIsVFlip", vFlip);
		bundle.putBoolean("mIsHFlip", hFlip);
		bundle.putInt("mStartTime", startTime);
		bundle.putInt("mEndTime", endTime);
		bundle.putInt("mPositionMode", positionMode);
		bundle.putSerializable("mBorderMode", Integer.valueOf(borderMode));
		bundle.putFloat("xOffset", offset.x);
		bundle.putFloat("yOffset", offset.y);
		bundle.putFloat("mVolume", volume);
		if (videoUri != null)
			bundle.putString("mVideoUri", videoUri.toString());
	}

	/**
	 * Applies scale, flip, position and rotation to the TextureView; when refreshFlag is set
	 * the position is taken from the position mode and stored as the new offset.
	 */
	public final void layoutVideo(boolean refreshFlag)
	{
		// Does nothing unless the TextureView is in use and both the container and video sizes are
		// known.
		int visibleWidth = this.surfaceViewLayout.getWidth();
		int visibleHeight = this.surfaceViewLayout.getHeight();
		DebugLogger.log("", "containerWidth=" + visibleWidth + ",containerHeight=" + visibleHeight);
		if ((this.useTextureView) && (visibleWidth > 0) && (visibleHeight > 0) && (this.videoWidth > 0) && (this.videoHeight > 0))
		{
			if (this.positionMode == 7)
			{
				this.surfaceViewLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				this.surfaceViewLayout.setBackgroundColor(this.backgroundColor);
				// The border ratio is taken on each side, hence the factor of 2: a ratio of 0.05
				// leaves 90% of the width and the height.
				float borderFactor = 1.0F - ScaleFactors.getBorderRatio(this.borderMode) * 2.0F;
				visibleWidth = AppUtil.roundToEven(visibleWidth * borderFactor);
				visibleHeight = AppUtil.roundToEven(visibleHeight * borderFactor);
			}
			// Padding is the same on all four sides and is worked out from the width alone.
			int borderPadding = (this.surfaceViewLayout.getWidth() - visibleWidth) / 2;
			this.surfaceViewLayout.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
			float scaleX;
			float scaleY;
			// Fits the video by shrinking the axis on which it is relatively narrower. For
			// example, 1080x1920 in 1000x800: 0.5625 < 1.25, so scaleX = 0.5625 * 0.8 = 0.45 and
			// scaleY = 1.
			if ((float)this.videoWidth / this.videoHeight < (float)visibleWidth / visibleHeight)
			{
				scaleX = (float)this.videoWidth / this.videoHeight * ((float)visibleHeight / visibleWidth);
				scaleY = 1.0F;
			}
			else
			{
				scaleY = (float)this.videoHeight / this.videoWidth * ((float)visibleWidth / visibleHeight);
				scaleX = 1.0F;
			}
			// Dividing by the smaller scale brings that axis to 1 and lets the other one overflow:
			// 0.45 and 1 become 1 and about 2.22.
			if (this.positionMode == 2)
			{
				float fillFactor = Math.min(scaleX, scaleY);
				scaleX *= 1.0F / fillFactor;
				scaleY *= 1.0F / fillFactor;
			}
			Matrix matrix = new Matrix();
			// Scaling about the center keeps the video centered before any flip or shift.
			matrix.setScale(scaleX, scaleY, visibleWidth / 2, visibleHeight / 2);
			if (this.hFlip)
				matrix.postScale(-1.0F, 1.0F, visibleWidth / 2, visibleHeight / 2);
			if (this.vFlip)
				matrix.postScale(1.0F, -1.0F, visibleWidth / 2, visibleHeight / 2);
			if (this.positionMode != 7)
			{
				if (refreshFlag)
				{
					// The shift is half the empty space measured along the width and is used for
					// vertical moves too: with a minimum scale of 0.45 and a width of 1000 it is
					// 275.
					if ((this.positionMode == 3) || (this.positionMode == 4) || (this.positionMode == 5) || (this.positionMode == 6))
					{
						int boundsWidth = (int)(0.5F + (1.0F - Math.min(scaleX, scaleY)) * visibleWidth / 2.0F);
						int shiftX = 0;
						int shiftY = 0;
						switch (this.positionMode)
						{
						case 3:
							shiftX = -boundsWidth;
              shiftY = 0;
							break;
						case 4:
							shiftY = -boundsWidth;
              shiftX = 0;
							break;
						case 5:
							shiftX = boundsWidth;
              shiftY = 0;
							break;
						case 6:
							shiftY = boundsWidth;
              shiftX = 0;
							break;
						}
						matrix.postTranslate(shiftX, shiftY);
					}
				}
				else
				{
					// Without refresh, the saved offset comes back: the transformed area's
					// top-left is moved onto it.
					RectF boundsOld = new RectF(0.0F, 0.0F, visibleWidth, visibleHeight);
					RectF boundsNew = new RectF();
					matrix.mapRect(boundsNew, boundsOld);
					matrix.postTranslate(this.offset.x - boundsNew.left, this.offset.y - boundsNew.top);
				}
			}
			if (this.userRotation != 0)
			{
				// Rotation comes last, about the center of the area, after flipping and placement.
				matrix.postRotate(this.userRotation * 90, visibleWidth / 2, visibleHeight / 2);
			}
			this.textureView.setTransform(matrix);
			this.textureView.invalidate();
			if (refreshFlag)
			{
				// The rotation is undone before the top-left is read, so offset holds the
				// unrotated placement that the non-refresh branch expects.
				visibleWidth = this.surfaceViewLayout.getWidth();
				visibleHeight = this.surfaceViewLayout.getHeight();
				float adjFactor = 1.0F - ScaleFactors.getBorderRatio(this.borderMode) * 2.0F;
				int adjWidth = AppUtil.roundToEven(visibleWidth * adjFactor);
				int adjHeight = AppUtil.roundToEven(visibleHeight * adjFactor);
				RectF boundsOld = new RectF(0.0F, 0.0F, adjWidth, adjHeight);
				RectF boundsNew = new RectF();
				if (this.userRotation != 0)
					matrix.postRotate(-this.userRotation * 90, adjWidth / 2, adjHeight / 2);
				matrix.mapRect(boundsNew, boundsOld);
				this.offset.x = boundsNew.left;
				this.offset.y = boundsNew.top;
			}
		}
	}

	private void setState(int state, int extra1, int extra2)
	{
		// Records the state and passes it on with two extras; for state -1 the extras carry error
		// details, and otherwise they are 0.
		this.playState = state;
		if (callback != null)
			callback.onStateChanged(state, extra1, extra2);
	}

	public final void resetClip()
	{
		// Clears the clip and the source so that the next onPrepared treats the video as new; the
		// player itself is left as it is.
		this.startTime = 0;
		this.endTime = 0;
		this.duration = 0;
		this.interactionLocked = false;
		this.targetState = 0;
		this.videoUri = null;
	}

	@Override
	public final void setOnTouchListener(OnTouchListener listener)
	{
		// Also set on the clickable container, which gets the touches first.
		super.setOnTouchListener(listener);
		surfaceViewLayout.setOnTouchListener(listener);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		// SurfaceView path only: it records the new surface, then either binds the existing player
		// to the holder or builds a player.
		try
		{
			DebugLogger.log("", "surfaceCreated");
			surface = holder.getSurface();
			if (this.mediaPlayer != null)
			{
				this.mediaPlayer.setDisplay(holder);
				return;
			}
			initPlayer();
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public final void onClick(View view)
	{
    // A tap on the video plays or pauses, rebuilds the player when it is missing or has failed,
    // and restarts from startTime after the end; before preparation a tap does nothing.
    if (this.interactionLocked)
      return;
    switch (view.getId())
    {
    case R.id.surfaceView_layout:
      CrashLogger.log("VideoPlayer:PreviewClicked");
      if ((this.mediaPlayer == null) || (this.playState == -1))
      {
        // Play is requested so that onPrepared starts playback at once.
        this.targetState = 5;
        initPlayer();
      }
      else
      {
        if (this.playState >= 3)
        {
          if (this.mediaPlayer.isPlaying())
          {
            pauseVideo();
            return;
          }
          switch (playState)
          {
          // After the end, playback goes back to startTime before playVideo runs.
          case 6:
            this.mediaPlayer.seekTo(this.startTime);
            if (stateListener != null)
              this.stateListener.onPositionChanged(0);
          break;
          }
          playVideo();
        }
      }
      return;
    case R.id.btn_gotobegin:
      CrashLogger.log("VideoPlayer:btn_gotobegin");
      ErrorStore.report(context, "VideoEdit/GoToBegin");
      rewindToStart();
      return;
    }
	}

	@Override
	public final void onCompletion(MediaPlayer player)
	{
		// Fires at the end of the media itself, while updateProgress watches for endTime.
		CrashLogger.log("VideoPlayer:onCompletion"+player.isLooping());
		if (player.isLooping())
		{
			rewindToStart();
			return;
		}
		setState(6, 0, 0);
		// A later release then resumes at the end, and onPrepared moves that target, which sits at
		// endTime, back to startTime.
		this.currentPosition = endTime;
		updateControls();
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra)
	{
		ErrorStore.report(context, "VideoPlayer/Error/"+what+"_"+extra);
		CrashLogger.log("VideoPlayer:onError:" + what + "," + extra);
		DebugLogger.log("", "onError:" + what + "," + extra);
		setState(-1, what, extra);
		// Handled here, so MediaPlayer does not call onCompletion, which would replace state -1.
		return true;
	}

	@Override
	public final boolean onInfo(MediaPlayer player, int what, int extra)
	{
		DebugLogger.log("", "onInfo" + what + "," + extra);
		CrashLogger.log("VideoPlayer:onInfo:" + what + "," + extra);
		// Only logged; returning false leaves the default handling in place.
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer player)
	{
		CrashLogger.log("VideoPlayer:onPrepared");
		// Ignores a callback that arrives after the player was released.
		if (this.mediaPlayer == null)
			return;
		this.videoWidth = this.mediaPlayer.getVideoWidth();
		this.videoHeight = this.mediaPlayer.getVideoHeight();
		CrashLogger.log("VideoSize="+videoWidth+"x"+videoHeight);
		this.duration = this.mediaPlayer.getDuration();
    boolean firstLoad = false;
    // Both bounds at 0 means this is the first load, so the whole video becomes the clip and
    // layout takes its position from the position mode.
    if ((startTime == 0) && (endTime == 0))
    {
      this.startTime = 0;
      this.endTime = this.duration;
      firstLoad = true;
    }
    if ((this.videoWidth != 0) && (this.videoHeight != 0) && (surfaceHolder != null))
      this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
    if (useTextureView)
      adjustContainerSize(firstLoad);
    setState(3, 0, 0);
    ElapsedTimer.getInstance().stop();
    DebugLogger.log("", "loading time:" + ElapsedTimer.getInstance().elapsedSeconds());
    try
    {
      if (this.mediaPlayer != null)
      {
        progressBar.setMax(endTime - startTime);
        // Moves the target into the clip, from startTime up to just below endTime: with a range of
        // 1000-4000, a target of 4500 becomes 1000.
        if (targetPosition < startTime)
          targetPosition = startTime;
        if (targetPosition >= endTime)
          targetPosition = startTime;
        // Assigned directly, so the callback hears only of the states that the calls below set.
        playState = targetState;
        switch (targetState)
        {
        // States 0 and 3 have no resume point, so playback starts from startTime.
        case 0:
        case 3:
          this.mediaPlayer.seekTo(this.startTime);
          playVideo();
          break;
        // Paused: seek to the saved point and show the paused controls without playing.
        case 4:
          this.mediaPlayer.seekTo(targetPosition);
          if (stateListener != null)
            this.stateListener.onPositionChanged(targetPosition);
          updateControls();
          updateProgress();
          break;
        case 5:
          this.mediaPlayer.seekTo(targetPosition);
          if (stateListener != null)
            this.stateListener.onPositionChanged(targetPosition);
          updateProgress();
          playVideo();
          break;
        // Ended: show the last frame of the clip with a full bar.
        case 6:
          this.mediaPlayer.seekTo(this.endTime);
          updateControls();
          updateProgress();
          break;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
	}

	@Override
	public final void onSeekComplete(MediaPlayer player)
	{
		// Every finished seek updates the position that pauseVideo and releasePlayer rely on.
		currentPosition = player.getCurrentPosition();
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer player, int width, int height)
	{
		// Repeated sizes are ignored; a 0x0 size is stored but not laid out.
		if ((this.videoWidth == width) && (this.videoHeight == height))
			return;
		this.videoWidth = width;
		this.videoHeight = height;
		this.duration = this.mediaPlayer.getDuration();
		DebugLogger.log("", "onVideoSizeChanged " + this.videoWidth + "," + this.videoHeight);
		if ((this.videoWidth == 0) || (this.videoHeight == 0))
			return;
		// An endTime of 0 (no clip yet) makes layout take its position from the position mode.
		adjustContainerSize(this.endTime == 0);
		if (this.surfaceHolder != null)
		{
			this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
			return;
		}
		
	}

	  /**
	   * Receives every setState call; the constructor requires the context to implement this
	   * interface.
	   */
	  public interface PlayerStateListener
	  {
	    void onStateChanged(int state, int extra1, int extra2);
	  }
}
