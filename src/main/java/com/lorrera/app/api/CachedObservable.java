/*
 * Shares one replayed run of a source observable among all subscribers until invalidate is called.
 * The first subscription after construction or after invalidate wraps the source in cache(). Later
 * subscribers reuse that wrapper without running the source again.
 */
package com.lorrera.app.api;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;

public class CachedObservable<T> implements Observable.OnSubscribe<T> {

    private final Observable<T> source;
    private final AtomicBoolean needsSubscribeCache = new AtomicBoolean(true);

    private volatile Observable<T> cachedSource;

    public CachedObservable(Observable<T> source) {
        this.source = source;
        cachedSource = source;
    }

    public void invalidate() {
        needsSubscribeCache.set(true);
    }

    @Override public void call(Subscriber<? super T> subscriber) {
        subscribeWithCache(subscriber);
    }

    public void subscribeWithCache(Subscriber<? super T> subscriber) {
        // Only one caller wins this swap, so each invalidation builds exactly one new cache.
        if (needsSubscribeCache.compareAndSet(true /* expected */,
                false /* updateValue */)) {
            cachedSource = source.cache();
        }
        cachedSource.unsafeSubscribe(subscriber);
    }
}
