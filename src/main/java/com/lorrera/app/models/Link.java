/*
 * Immutable URL together with optional preview metadata (description, icon type and URL, image
 * URL, site name, title and URL type), serialized with a generated Moshi adapter. The two static
 * create methods are the shown ways to build one.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class Link {

    public abstract String url();
    public abstract @Nullable String unfurlDescription();
    public abstract @Nullable String unfurlIconType();
    public abstract @Nullable String unfurlIconUrl();
    public abstract @Nullable String unfurlImageUrl();
    public abstract @Nullable String unfurlSiteName();
    public abstract @Nullable String unfurlTitle();
    public abstract @Nullable String unfurlUrlType();

    /**
     * Sets every unfurl field to an empty string rather than null, so a link created from a bare
     * URL carries empty preview text.
     */
    public static Link create(String url) {
        return create("", "", "", "", "", "", "", url);
    }

    public static Link create(String unfurlDescription,
                              String unfurlIconType,
                              String unfurlIconUrl,
                              String unfurlImageUrl,
                              String unfurlSiteName,
                              String unfurlTitle,
                              String unfurlUrlType,
                              String url) {
        return new AutoValue_Link(url, unfurlUrlType, unfurlSiteName, unfurlTitle, unfurlDescription, unfurlImageUrl, unfurlIconType, unfurlIconUrl);
    }

    /**
     * Moshi uses this adapter to read and write Link JSON.
     */
    public static JsonAdapter<Link> jsonAdapter(Moshi moshi) {
        return new AutoValue_Link.MoshiJsonAdapter(moshi);
    }
}
