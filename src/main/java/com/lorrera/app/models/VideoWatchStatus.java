/*
 * AutoValue pair of a playback position in seconds and a completion flag, made by create and
 * serialized through a Moshi adapter. VideoMetadata nests one of these.
 */
package com.lorrera.app.models;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class VideoWatchStatus {

	public abstract double positionSeconds();

	public abstract boolean complete();


	public static VideoWatchStatus create(double positionSeconds, boolean complete) {
		return new AutoValue_VideoWatchStatus(positionSeconds, complete);
	}


	public static JsonAdapter<VideoWatchStatus> jsonAdapter(Moshi moshi) {
		return new AutoValue_VideoWatchStatus.MoshiJsonAdapter(moshi);
	}

}
