/*
 * Parcelable AutoValue record of watch progress: position in seconds, completion flag, optional
 * watchedAt string and contact id, and a view count. It is built through the builder and
 * serialized with its Moshi adapter.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class WatchStatus implements Parcelable {

	public abstract double positionSeconds();

	public abstract boolean complete();

	@Nullable
	public abstract String watchedAt();

	@Nullable
	public abstract String contactId();

	public abstract int viewCount();


	/**
	 * Package-private accessor that just returns viewCount().
	 */
	int getViewCount() {
		return viewCount();
	}


	// region builder

	public static Builder builder() {
		// viewCount starts at 0, so callers may leave it unset. positionSeconds and complete have
		// no default and must be set, or build() fails.
		return new AutoValue_WatchStatus.Builder().viewCount(0);
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Builder positionSeconds(double positionSeconds);

		public abstract Builder complete(boolean complete);

		public abstract Builder watchedAt(String watchedAt);

		public abstract Builder contactId(String contactId);

		public abstract Builder viewCount(int viewCount);

		public abstract WatchStatus build();

	}

	// endregion


	public static JsonAdapter<WatchStatus> jsonAdapter(Moshi moshi) {
		return new AutoValue_WatchStatus.MoshiJsonAdapter(moshi);
	}

}
