/*
 * AutoValue wrapper around a single VideoWatchStatus, read and written as JSON through its Moshi
 * adapter.
 */
package com.lorrera.app.models;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class VideoMetadata {

	/**
	 * Builds the nested VideoWatchStatus from the position and completion flag.
	 */
	public static VideoMetadata create(double positionSeconds, boolean complete) {
		return new AutoValue_VideoMetadata(VideoWatchStatus.create(positionSeconds, complete));
	}


	public abstract VideoWatchStatus watchStatus();


	public static JsonAdapter<VideoMetadata> jsonAdapter(Moshi moshi) {
		return new AutoValue_VideoMetadata.MoshiJsonAdapter(moshi);
	}

}
