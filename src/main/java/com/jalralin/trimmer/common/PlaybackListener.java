/*
 * Positions and lengths are ints, and getState lets the player read the listener's own state back.
 */
package com.jalralin.trimmer.common;

/**
 * What a VideoPlayerView tells its stateListener of playback.
 */
public interface PlaybackListener {
	void onPlaybackPaused();

	void onPlaybackStarted();

	void onPositionChanged(int position);

	void onClipLengthChanged(int length);

	void onLoadingStarted();

	int getState();
}
