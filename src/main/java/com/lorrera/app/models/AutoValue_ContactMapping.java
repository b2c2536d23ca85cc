/*
 * Makes ContactMapping Parcelable. writeToParcel writes its single contactId string, and CREATOR
 * reads that string back into a new instance.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("auto")
final class AutoValue_ContactMapping extends $AutoValue_ContactMapping {
	public static final Parcelable.Creator<AutoValue_ContactMapping> CREATOR
		= new Parcelable.Creator<AutoValue_ContactMapping>() {
		@Override
		public AutoValue_ContactMapping createFromParcel(Parcel in) {
			// Reads must mirror writeToParcel in count and order. Here that is one readString for
			// the one writeString.
			return new AutoValue_ContactMapping(
				in.readString()
				);
		}

		@Override
		public AutoValue_ContactMapping[] newArray(int size) {
			// Used when a Parcel holds an array of these values.
			return new AutoValue_ContactMapping[size];
		}
	};

	AutoValue_ContactMapping(
		String contactId) {
		super(contactId);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactId());
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel written here holds only a string and no file descriptors.
		return 0;
	}
}
