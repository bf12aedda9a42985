/*
 * Carries a saved video's details between activities as a Parcelable. writeToParcel and the
 * private Parcel constructor must keep the same field order, four strings and then four ints.
 * CREATOR rebuilds the object from a parcel through that constructor.
 */
package com.jalralin.trimmer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the share page shows of a saved video. duration is in ms, rotation in degrees.
 */
public class VideoFileDetails implements Parcelable {
	public String fileName;
	public String filePath;
	public String videoCodec;
	public String audioCodec;
	public int width;
	public int height;
	public int duration;
	public int rotation;

	public VideoFileDetails() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so a new field has to be added at the same
	 * place in both.
	 */
	private VideoFileDetails(Parcel in) {
		fileName = in.readString();
		filePath = in.readString();
		videoCodec = in.readString();
		audioCodec = in.readString();
		width = in.readInt();
		height = in.readInt();
		duration = in.readInt();
		rotation = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fileName);
		out.writeString(filePath);
		out.writeString(videoCodec);
		out.writeString(audioCodec);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(duration);
		out.writeInt(rotation);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	public static final Parcelable.Creator<VideoFileDetails> CREATOR = new Parcelable.Creator<VideoFileDetails>() {
		@Override
		public VideoFileDetails createFromParcel(Parcel in) {
			return new VideoFileDetails(in);
		}

		@Override
		public VideoFileDetails[] newArray(int size) {
			return new VideoFileDetails[size];
		}
	};
}
