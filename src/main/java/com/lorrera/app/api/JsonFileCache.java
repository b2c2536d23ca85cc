package com.lorrera.app.api;

import com.lorrera.app.Logger;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.functions.Func0;

/**
 * Keeps one value per file as JSON, written with the API's Moshi.
 */
public class JsonFileCache {

    /**
     * Replaces the file's content with value. A failed write is logged, not thrown.
     */
    public static <T> void write(File file, T value, Class<T> type) {
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                ApiClients.moshi.adapter(type).toJson(sink, value);
            } finally {
                sink.close();
            }
        } catch (IOException e) {
            Logger.error("Failed to write " + file, e);
        }
    }

    /**
     * Emits the stored value when subscribed, or completes empty when the file does not exist. A
     * file that cannot be read or parsed ends in onError.
     */
    public static <T> Observable<T> read(final File file, final Class<T> type) {
        return Observable.defer(new Func0<Observable<T>>() {
            @Override public Observable<T> call() {
                if (!file.exists()) {
                    return Observable.empty();
                }
                try {
                    BufferedSource source = Okio.buffer(Okio.source(file));
                    try {
                        return Observable.just(ApiClients.moshi.adapter(type).fromJson(source));
                    } finally {
                        source.close();
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }
}
