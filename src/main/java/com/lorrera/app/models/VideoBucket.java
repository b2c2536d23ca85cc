/*
 * Immutable AutoValue record that ties a list of videos to either a contact id or a VideoGroup,
 * with a most-recent-activity date. Instances come from the builder or from the Moshi JSON
 * adapter. The getters turn a missing list or id into an empty value.
 */
package com.lorrera.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@AutoValue
public abstract class VideoBucket {

	@Nullable public abstract String contactId();

	@Nullable public abstract VideoGroup group();

	@Nullable public abstract List<Video> videos();

	@Nullable public abstract DateTime mostRecentActivityDate();


	@NonNull
	public List<Video> getVideos() {
		List<Video> videos = videos();
		// A null list is replaced by a shared empty list. The stored property stays null, so
		// videos() can still return null.
		return videos == null ? Collections.<Video> emptyList() : videos;
	}


	@Nullable
	public VideoGroup getGroup() {
		return group();
	}


	/**
	 * The group id wins over contactId. For example, contactId "c1" with a group whose id is "g1"
	 * gives "g1". With no group and no contactId the result is "", never null.
	 */
	@NonNull public String getThreadId() {
		String contactId = contactId();
		String id = contactId;
		VideoGroup group = group();
		if (group != null) {
			id = group.id();
		} else if (id == null) {
			id = "";
		}
		return id;
	}


	public static VideoBucket.Builder builder() {
		return new AutoValue_VideoBucket.Builder();
	}


	public static JsonAdapter<VideoBucket> jsonAdapter(Moshi moshi) {
		return new AutoValue_VideoBucket.MoshiJsonAdapter(moshi);
	}

	@AutoValue.Builder
	public interface Builder {

		Builder contactId(String contactId);

		Builder group(VideoGroup group);

		Builder mostRecentActivityDate(DateTime mostRecentActivityDate);

		Builder videos(List<Video> videoMessages);

		VideoBucket build();

	}

}
