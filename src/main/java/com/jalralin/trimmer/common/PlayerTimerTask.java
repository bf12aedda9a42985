/*
 * Each tick of the progress Timer runs on the Timer's background thread, so this task hands the
 * work to the main thread, where views may be touched.
 */
package com.jalralin.trimmer.common;

import android.os.Handler;

import java.util.TimerTask;

final class PlayerTimerTask extends TimerTask
{
	final VideoPlayerView videoPlayer;

	PlayerTimerTask(VideoPlayerView player)
	{
		videoPlayer = player;
	}

	@Override
	public final void run()
	{
		new Handler(videoPlayer.context.getMainLooper()).post(new TimerUpdateRunnable(this));
	}
}
