/*
 * The main-thread half of a progress tick: PlayerTimerTask posts it, and it calls the player's
 * updateProgress.
 */
package com.jalralin.trimmer.common;

final class TimerUpdateRunnable implements Runnable
{
	final PlayerTimerTask timerTask;

	TimerUpdateRunnable(PlayerTimerTask task)
	{
		timerTask = task;
	}

	@Override
	public final void run()
	{
		timerTask.videoPlayer.updateProgress();
	}
}
