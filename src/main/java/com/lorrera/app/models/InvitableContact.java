/*
 * Immutable contact that can be invited, Parcelable and read or written as JSON through a
 * generated Moshi adapter. contactId and displayProperty must be non-null, while phone, full name,
 * email and picture URL are optional.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class InvitableContact implements Parcelable {

    @NonNull
    public abstract String contactId();

    @Nullable
    public abstract String phone();

    @Nullable
    public abstract String fullName();

    @Nullable
    public abstract String email();

    @Nullable
    public abstract String largePictureUrl();

    @NonNull
    public abstract String displayProperty();

    /**
     * Presets both required strings to empty, so build() succeeds even if a caller sets only the
     * optional fields; those stay null until set.
     */
    public static Builder builder() {
        return new $$AutoValue_InvitableContact.Builder()
                .contactId("")
                .displayProperty("");
    }

    public static JsonAdapter<InvitableContact> jsonAdapter(Moshi moshi) {
        return new $AutoValue_InvitableContact.MoshiJsonAdapter(moshi);
    }

    @AutoValue.Builder
    public interface Builder {
        Builder contactId(String contactId);
        Builder phone(String phone);
        Builder fullName(String fullName);
        Builder email(String email);
        Builder largePictureUrl(String largePictureUrl);
        Builder displayProperty(String displayProperty);
        InvitableContact build();
    }
}
