package com.jalralin.trimmer.thumbnail;

import android.net.Uri;
import android.provider.MediaStore;

public class ThumbnailResources {
	public static class Video {
		public static class VideoTable {
			public static final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
	}
}
