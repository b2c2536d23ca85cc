/*
 * Immutable value holding a single contact id. It is Parcelable and is serialized with Moshi
 * through the generated adapter that jsonAdapter returns.
 */
package com.lorrera.app.models;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class ContactMapping implements Parcelable {

	public static JsonAdapter<ContactMapping> jsonAdapter(Moshi moshi) {
		return new $AutoValue_ContactMapping.MoshiJsonAdapter(moshi);
	}

	public abstract String contactId();
}
