/*
 * Serves typed data from a chain of memory map, JSON file on disk and network, sharing one stream
 * per type. createCachingObservable keys a CachedObservable by class name, plus a force-refresh
 * suffix, in a five-entry LRU map and defers building the real chain until subscription. That
 * chain emits the memory or disk value first and then the network value. It saves the network
 * value to both caches and invalidates the keyed entry, so the next subscription rebuilds the
 * chain. clear empties the memory map and deletes every file in the external cache directory.
 */
package com.lorrera.app.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.lorrera.app.Logger;
import com.lorrera.app.api.CachedObservable;
import com.lorrera.app.api.JsonFileCache;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.utils.FileUtils2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SimpleCache {
  /**
   * Holds at most five keyed entries; an evicted entry is simply rebuilt on the next request.
   */
  private static final LruCache<String, CachedObservable> refreshingCache = new LruCache<>(5);
  /**
   * Keyed by full class name, while the disk files use the simple class name.
   */
  public static final Map<String, Object> memoryCache = new HashMap<>();

  public static <T> Observable<T> createCachingObservable(
      final File baseDirectory,
      final Class<T> typeClass,
      final Observable<T> network) {
    return createCachingObservable(baseDirectory, typeClass, network, false);
  }

  public static <T> Observable<T> createCachingObservable(
      final File baseDirectory,
      final Class<T> typeClass,
      final Observable<T> network,
      final boolean forceRefresh) {
    // Forced and normal requests get separate keys, for example com.x.Foo and
    // com.x.Foo:forceRefresh, so they never share a stream.
    String cacheKey = createKey(typeClass, forceRefresh);
    Logger.info("Caching type: {} / {}", cacheKey, typeClass.getSimpleName());

    CachedObservable<T> cachedObservable = refreshingCache.get(cacheKey);
    if (cachedObservable == null) {
      // defer moves the memory lookup and disk read to subscription time instead of this call.
      Observable<T> observable = Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
              return createObservable(baseDirectory, typeClass, network, forceRefresh);
            }
          });

      cachedObservable = new CachedObservable<>(observable);
      refreshingCache.put(cacheKey, cachedObservable);
    }

    // Each caller gets a new Observable wrapping the shared keyed entry.
    return Observable.unsafeCreate(cachedObservable);
  }

  @NonNull private static <T> String createKey(Class<T> typeClass, boolean forceRefresh) {
    return typeClass.getName() + (forceRefresh ? ":forceRefresh" : "");
  }

  public static <T> boolean hasCache(Class<T> clazz) {
    String typeName = clazz.getName();
    return memoryCache.containsKey(typeName);
  }

  @Nullable public static <T> T getFromMemCache(Class<T> clazz) {
    Object o = memoryCache.get(clazz.getName());
    // Returns null both when nothing is stored and when the stored value has a different type.
    return clazz.isInstance(o) ? clazz.cast(o) : null;
  }

  @NonNull public static <T> File createFile(File baseDirectory, Class<T> type) {
    // The file name uses only the simple class name, for example a class named User maps to
    // User.json.
    return new File(baseDirectory, type.getSimpleName() + ".json");
  }

  /**
   * Removes all cache entries from disk, and all entries from memory
   */
  public static void clear(Context context) {
    File baseDirectory = getBaseDir(context);
    Logger.info("Clearing memory cache");
    memoryCache.clear();

    Logger.info("Clearing disk cache");
    // list returns null if the directory is missing or unreadable, so both cases skip deletion.
    if (baseDirectory != null && baseDirectory.list() != null) {
      for (String fileName : Arrays.asList(baseDirectory.list())) {
        FileUtils2.deleteFile("SimpleCache", new File(baseDirectory, fileName));
      }
    }
  }

  public static File getBaseDir(Context context) {
    return context.getExternalCacheDir();
  }

  private static <T> Observable<T> createObservable(final File baseDirectory,
      final Class<T> typeClass,
      final Observable<T> network,
      final boolean clearOldValue) {
    // The memory value is read once, when the chain is built on subscription.
    T mem = getFromMemCache(typeClass);
    Logger.infoObject(typeClass, "Found in memory cache: {}", mem != null);

    final File diskCache = createFile(baseDirectory, typeClass);
    final String key = createKey(typeClass, clearOldValue);
    Observable<T> networkSave;
    if (clearOldValue) {
      networkSave = network
        .subscribeOn(RemoteRepository.networkScheduler)
        .observeOn(Schedulers.io())
        .map(new Func1<T, T>() {
          @Override
          public T call(T o) {
            Logger.infoObject(typeClass, "Saving to memory and disk cache");
            memoryCache.put(typeClass.getName(), o);
            JsonFileCache.write(diskCache, o, typeClass);
            // Invalidating the entry after a successful save makes the next request rebuild this
            // chain and pick up the new memory value.
            resetByKey(key);
            return o;
          }
        })
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Logger.error("createCachingObservable - forceRefresh threw Exception", throwable);
            // The entry is also invalidated on failure, so the failed chain is not kept under its
            // key.
            resetByKey(key);
          }
        });
      // A forced refresh skips the memory and disk caches and is not replayed
      return networkSave;
    } else {
      networkSave = network
          .subscribeOn(RemoteRepository.networkScheduler)
          .observeOn(Schedulers.io())
          .map(new Func1<T, T>() {
            @Override public T call(T value) {
              Logger.infoObject(typeClass, "Saving to memory and disk cache");
              memoryCache.put(typeClass.getName(), value);
              JsonFileCache.write(diskCache, value, typeClass);
              resetByKey(key);
              return value;
            }
          })
          .doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              Logger.error("createCachingObservable - !forceRefresh threw Exception", throwable);
              resetByKey(key);
            }
          });
    }

    // The first stage emits the memory value if one exists; otherwise it reads the disk file and
    // fills the memory map on a hit.
    Observable<T> observable = (mem != null)
        ? Observable.just(typeClass.cast(mem))
        : JsonFileCache.read(diskCache, typeClass)
          .doOnNext(new Action1<T>() {
            @Override
            public void call(T o) {
              Logger.infoObject(typeClass, "Saving to memory cache");
              memoryCache.put(typeClass.getName(), o);
            }
          })
          .observeOn(Schedulers.io())
          .subscribeOn(Schedulers.io());

    // concat subscribes to the network only after the first stage completes, so a subscriber may
    // see two values: the cached one, then the fresh one.
    observable = Observable.concat(observable, networkSave);
    // cache lets several subscribers share one run of the chain.
    return observable.cache();
  }

  private static void resetByKey(String key) {
    // A missing entry, because it was never created or was evicted, needs no invalidation.
    CachedObservable cachedObservable = refreshingCache.get(key);
    if (cachedObservable != null) {
      cachedObservable.invalidate();
    }
  }
}
