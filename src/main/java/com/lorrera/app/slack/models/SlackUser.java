package com.lorrera.app.slack.models;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class SlackUser {

    public abstract String id();
    public abstract String team_id();
    public abstract String name();
    public abstract boolean deleted();
    public abstract Profile profile();

    public Profile getProfile() {
        return profile();
    }

    public String getSlackUsername() {
        return name();
    }

    public boolean isDeleted() {
        return deleted();
    }

    /**
     * Slack sends guest_channels in the profile of guest accounts only.
     */
    public boolean isGuest() {
        return profile().guest_channels() != null;
    }

    public static JsonAdapter<SlackUser> jsonAdapter(Moshi moshi) {
        return new AutoValue_SlackUser.MoshiJsonAdapter(moshi);
    }
}
