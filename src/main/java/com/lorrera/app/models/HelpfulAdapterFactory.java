/*
 * Entry point that returns the generated Moshi adapter factory, for registration on a Moshi
 * builder.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;

public abstract class HelpfulAdapterFactory implements JsonAdapter.Factory {
    public static JsonAdapter.Factory create() {
        return new AutoValueMoshi_HelpfulAdapterFactory();
    }
}
