/*
 * Immutable pair of a contact id and that contact's invite status string, Parcelable and
 * Moshi-serializable. The nested Status enum names two outcomes, INVITED and SKIPPED.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class InviteStatus implements Parcelable {

	public enum Status {
		INVITED,
		SKIPPED
	}

	public abstract @NonNull String contactId();
	public abstract @NonNull String inviteStatus();

	/**
	 * Both properties start as empty strings, so build() never fails for a missing value.
	 */
	public static Builder builder() {
		return new $$AutoValue_InviteStatus.Builder()
				.contactId("")
				.inviteStatus("");
	}

	public static JsonAdapter<InviteStatus> jsonAdapter(Moshi moshi) {
		return new $AutoValue_InviteStatus.MoshiJsonAdapter(moshi);
	}

	@AutoValue.Builder
	public interface Builder {
		Builder contactId(String contactId);
		Builder inviteStatus(String inviteStatus);
		InviteStatus build();
	}
}
