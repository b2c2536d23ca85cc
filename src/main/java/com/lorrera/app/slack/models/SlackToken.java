package com.lorrera.app.slack.models;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class SlackToken {

    public abstract boolean ok();
    @Nullable public abstract String access_token();
    @Nullable public abstract String error();

    public boolean isTokenOk() {
        return ok();
    }

    @Nullable
    public String getAccessToken() {
        return access_token();
    }

    @Nullable
    public String getError() {
        return error();
    }

    public static JsonAdapter<SlackToken> jsonAdapter(Moshi moshi) {
        return new AutoValue_SlackToken.MoshiJsonAdapter(moshi);
    }
}
