package com.lorrera.app.slack.models;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class Profile {

    @Nullable public abstract String image_512();
    @Nullable public abstract String email();
    @Nullable public abstract String phone();
    @Nullable public abstract String first_name();
    @Nullable public abstract String last_name();
    @Nullable public abstract Object guest_channels();

    @Nullable
    public String getImage() {
        return image_512();
    }

    @Nullable
    public String getEmail() {
        return email();
    }

    @Nullable
    public String getFirstName() {
        return first_name();
    }

    @Nullable
    public String getLastName() {
        return last_name();
    }

    public static JsonAdapter<Profile> jsonAdapter(Moshi moshi) {
        return new AutoValue_Profile.MoshiJsonAdapter(moshi);
    }
}
