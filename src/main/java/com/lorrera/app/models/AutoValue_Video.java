/*
 * Lets Video values travel through an Android Parcel. writeToParcel and CREATOR.createFromParcel
 * must stay in lockstep over twenty values in one order. Strings and dates go behind a null flag
 * (1 for null, 0 for present), id is written bare and publicAccessWithinOrg as 1 or 0. The
 * transcript, lists and map are handed to Parcel's writeParcelable, writeList and writeMap.
 * Adding, removing or reordering a field on one side but not the other misreads every value after
 * it.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

final class AutoValue_Video extends $AutoValue_Video {
  AutoValue_Video(
      final String id,
      final String organization,
      final String ownerContactId,
      final String mimeType,
      final String url,
      final String transcodedUrl,
      final String publicMediaUrl,
      final String defaultThumbnail,
      final String gifAnim,
      final boolean publicAccessWithinOrg,
      final DateTime createDate,
      final DateTime messageCreateDate,
      final Transcript transcript,
      final List<String> tags,
      final List<String> sharedWith,
      final Boolean watched,
      final List<Map<String, Object>> links,
      final Map<String, WatchStatus> watchStatusInfoForWatchers,
      final List<Reaction> reactions,
      final List<Mention> mentions) {
    super(id, organization, ownerContactId, mimeType, url, transcodedUrl, publicMediaUrl, defaultThumbnail, gifAnim, publicAccessWithinOrg, createDate, messageCreateDate, transcript, tags, sharedWith, watched, links, watchStatusInfoForWatchers, reactions, mentions);
  }

  public static final Parcelable.Creator<AutoValue_Video> CREATOR
      = new Parcelable.Creator<AutoValue_Video>() {
    @Override
    public AutoValue_Video createFromParcel(Parcel in) {
      // Arguments are read left to right in writing order, and id is read without a flag to match
      // the bare writeString. For watched, the nested ternary reads a flag and then a value: a
      // stored false is written as 0 then 0 and reads back as false, while null is written as just
      // 1 and reads back as null.
      return new AutoValue_Video(in.readString(), in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 0 ? in.readString() : null, in.readInt() == 1, in.readInt() == 0 ? (DateTime) in.readSerializable() : null, in.readInt() == 0 ? (DateTime) in.readSerializable() : null, in.<Transcript>readParcelable(Transcript.class.getClassLoader()), in.readArrayList(String.class.getClassLoader()), in.readArrayList(String.class.getClassLoader()), in.readInt() == 0 ? in.readInt() == 1 : null, in.readArrayList(Object.class.getClassLoader()), in.readHashMap(WatchStatus.class.getClassLoader()), in.readArrayList(Reaction.class.getClassLoader()), in.readArrayList(Mention.class.getClassLoader()));
    }

    @Override
    public AutoValue_Video[] newArray(int size) {
      return new AutoValue_Video[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id());
    if (organization() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(organization());
    }
    if (ownerContactId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(ownerContactId());
    }
    if (mimeType() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(mimeType());
    }
    if (url() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(url());
    }
    if (transcodedUrl() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(transcodedUrl());
    }
    if (publicMediaUrl() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(publicMediaUrl());
    }
    if (defaultThumbnail() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(defaultThumbnail());
    }
    if (gifAnim() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(gifAnim());
    }
    // publicAccessWithinOrg is primitive, so it needs no null flag and is restored as readInt() ==
    // 1.
    dest.writeInt(publicAccessWithinOrg() ? 1 : 0);
    if (createDate() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      // DateTime goes through Java serialization, which Joda-Time's DateTime supports, and is cast
      // back on read.
      dest.writeSerializable(createDate());
    }
    if (messageCreateDate() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(messageCreateDate());
    }
    // The transcript and the collections get no separate null flag, because these Parcel methods
    // record null themselves and the matching read methods return null.
    dest.writeParcelable(transcript(), flags);
    dest.writeList(tags());
    dest.writeList(sharedWith());
    // watched is a nullable Boolean, so a present value takes two ints: the flag 0, then 1 or 0
    // for its value.
    if (watched() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(watched() ? 1 : 0);
    }
    dest.writeList(links());
    dest.writeMap(watchStatusInfoForWatchers());
    dest.writeList(reactions());
    dest.writeList(mentions());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
