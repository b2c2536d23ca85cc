package com.lorrera.app.slack.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class SlackUserListMain {

    public abstract boolean ok();
    @Nullable public abstract List<SlackUser> members();
    @Nullable public abstract String error();

    public boolean isUserListValid() {
        return ok() && members() != null;
    }

    public boolean isInvalidAuthError() {
        return "invalid_auth".equals(error());
    }

    @Nullable
    public String getError() {
        return error();
    }

    @NonNull
    public List<SlackUser> getUsers() {
        List<SlackUser> members = members();
        return members == null ? Collections.<SlackUser>emptyList() : members;
    }

    public static JsonAdapter<SlackUserListMain> jsonAdapter(Moshi moshi) {
        return new AutoValue_SlackUserListMain.MoshiJsonAdapter(moshi);
    }
}
