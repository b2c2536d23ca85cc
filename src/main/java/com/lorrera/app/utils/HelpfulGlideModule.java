/*
 * A Glide configuration module that places Glide's disk cache in the app's internal cache
 * directory with a size cap and registers no extra components.
 */
package com.lorrera.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.lorrera.app.Logger;

public class HelpfulGlideModule implements GlideModule {

    /* 100mb limit */
    private static final long GLIDE_DISK_CACHE_SIZE = 100L * 1000 * 1000;

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        // 100L * 1000 * 1000 is 100,000,000 bytes, a decimal limit of about 95.4 MiB.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, GLIDE_DISK_CACHE_SIZE));
        // The logged text is fixed and must be edited by hand if the cache size constant changes.
        Logger.info("Setting max Glide disk cache size to 100mb");
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
