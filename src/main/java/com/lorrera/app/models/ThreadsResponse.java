/*
 * Immutable AutoValue result of fetching thread summaries. It holds the list, an optional token,
 * and a flag saying whether the list is an incremental update. It is read as JSON through the
 * Moshi adapter and can also be assembled through builder().
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class ThreadsResponse {
    public abstract List<ThreadSummary> threadSummaries();
    @Nullable public abstract String incrementalToken();
    public abstract boolean incrementalUpdate();

    /**
     * Defaults to no thread summaries, no incremental token and a non-incremental update.
     */
    public static Builder builder() {
        // The defaults are set before the builder is returned, so a caller overrides only what
        // differs. threadSummaries is never left unset, which build() would otherwise reject since
        // that property is not nullable.
        return new $AutoValue_ThreadsResponse.Builder()
                .incrementalUpdate(false)
                .incrementalToken(null)
                .threadSummaries(Collections.<ThreadSummary>emptyList());
    }

    public static JsonAdapter<ThreadsResponse> jsonAdapter(Moshi moshi) {
        return new AutoValue_ThreadsResponse.MoshiJsonAdapter(moshi);
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder threadSummaries(List<ThreadSummary> threadSummaries);
        public abstract Builder incrementalToken(@Nullable String incrementalToken);
        public abstract Builder incrementalUpdate(boolean incrementalUpdate);
        public abstract ThreadsResponse build();
    }
}
