/*
 * Makes Transcript values Parcelable by writing and reading five nullable fields in a fixed order.
 * Each field is preceded by an int flag, 1 for null and 0 for present, and the value follows only
 * when present.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Transcript extends $AutoValue_Transcript {
  AutoValue_Transcript(
      final String text,
      final String keywords,
      final String subject,
      final String status,
      final Float confidence) {
    super(text, keywords, subject, status, confidence);
  }

  public static final Parcelable.Creator<AutoValue_Transcript> CREATOR
      = new Parcelable.Creator<AutoValue_Transcript>() {
    @Override
    public AutoValue_Transcript createFromParcel(Parcel in) {
      // Arguments are evaluated left to right, so the reads happen in exactly the order
      // writeToParcel wrote them. For example, a null text consumes only its flag 1, and the next
      // readInt is already the keywords flag.
      return new AutoValue_Transcript(in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readFloat() : null);
    }

    @Override
    public AutoValue_Transcript[] newArray(int size) {
      return new AutoValue_Transcript[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (text() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(text());
    }
    if (keywords() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(keywords());
    }
    if (subject() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(subject());
    }
    if (status() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(status());
    }
    // confidence is a boxed Float, so it gets the same null flag as the strings before writeFloat
    // unboxes it.
    if (confidence() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeFloat(confidence());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
