/*
 * Serializable AutoValue record of a group: id, optional name, member contact ids, mute flag,
 * owner, organization and creation date. The getters tolerate null and return empty values
 * instead. getEmployees resolves each member id through the application's employee lookup. The
 * builder presets muted and createDate. toBuilder gives a prefilled builder for changed copies.
 */
package com.lorrera.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.utils.StringUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@AutoValue
public abstract class VideoGroup implements Serializable {

	public abstract String id();
	@Nullable public abstract String name();
	@Nullable public abstract List<String> members();
	public abstract boolean muted();
	@Nullable public abstract String ownerContactId();
	@Nullable public abstract String organization();
	public abstract DateTime createDate();


	@Nullable
	public String getId() {
		return id();
	}

	@NonNull
	public String getName() {
		// name() is passed to StringUtils.defaultIfEmpty with "" as the fallback.
		return StringUtils.defaultIfEmpty(name(), "");
	}

	@NonNull
	public List<String> getMembers() {
		List<String> members = members();
		return members == null ? Collections.<String> emptyList() : members;
	}

	public boolean isMuted() {
		return muted();
	}

	public String getOwnerContactId(){
		return ownerContactId();
	}

	/**
	 * Builds a new list on each call, in member order. Ids for which the lookup returns null are
	 * skipped, so the result can be shorter than getMembers(). No members gives an empty list.
	 */
	public List<Employee> getEmployees() {
		List<Employee> employees = new ArrayList<>();
		for (String contactId : getMembers()) {
			Employee employeeWithId = HelpfulApplication.getEmployee(contactId);
			if (employeeWithId != null) {
				employees.add(employeeWithId);
			}
		}
		return employees;
	}


	/**
	 * Returns a builder holding every current value, so a copy can differ in one property.
	 */
	public abstract Builder toBuilder();

	public static VideoGroup.Builder builder() {
		// muted and createDate are not nullable, so AutoValue's build() fails if they are unset.
		// They are preset here, but id still has no default and must be set before build().
		return new AutoValue_VideoGroup.Builder().muted(false).createDate(DateTime.now());
	}


	public static JsonAdapter<VideoGroup> jsonAdapter(Moshi moshi) {
		return new AutoValue_VideoGroup.MoshiJsonAdapter(moshi);
	}

	@AutoValue.Builder
	public interface Builder {

		Builder id(String id);

		Builder name(String name);

		Builder members(List<String> members);

		Builder muted(boolean muted);

		Builder ownerContactId(String ownerContactId);

		Builder organization(String organization);

		Builder createDate(DateTime createDate);

		VideoGroup build();

	}

}
