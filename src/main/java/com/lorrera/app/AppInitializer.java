/*
 * Static hooks for application start-up and HTTP client setup; both bodies are empty.
 */
package com.lorrera.app;

import android.app.Application;

import okhttp3.OkHttpClient;

public class AppInitializer {

    public static void initialize(Application application) {
    }

    public static void configureClient(OkHttpClient.Builder clientBuilder) {
    }
}
