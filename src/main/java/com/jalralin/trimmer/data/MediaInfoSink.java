/*
 * A two-step holder: a found Uri waits as pending, and getLatestUri returns it only after update
 * copies it over.
 */
package com.jalralin.trimmer.data;

import android.net.Uri;

/**
 * Holds the newest video that AppUtil.loadLatestMedia found; update makes the pending one the
 * latest.
 */
public class MediaInfoSink {
	private Uri pendingUri;
	private Uri latestUri;

	public void setPendingUri(Uri uri) {
		pendingUri = uri;
	}

	public void update() {
		latestUri = pendingUri;
	}

	public Uri getLatestUri() {
		return latestUri;
	}
}
