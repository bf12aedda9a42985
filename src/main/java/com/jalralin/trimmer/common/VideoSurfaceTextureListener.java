/*
 * Ties the player to its TextureView's surface. When the texture is available, a new Surface wraps
 * it and the player is started on it. When the texture is destroyed, the player is released first,
 * then the surface.
 */
package com.jalralin.trimmer.common;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Gives the player a surface once its TextureView has one, and takes it back when it goes.
 */
final class VideoSurfaceTextureListener implements TextureView.SurfaceTextureListener {
	private final VideoPlayerView player;

	VideoSurfaceTextureListener(VideoPlayerView player) {
		this.player = player;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		// Assigned before initPlayer, which runs next and can then find the surface.
		player.surface = new Surface(texture);
		player.initPlayer();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// Released before the surface, so the player never draws to a released surface.
		player.releasePlayer();
		if (player.surface != null) {
			player.surface.release();
			player.surface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
