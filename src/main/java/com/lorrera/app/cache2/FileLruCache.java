/*
 * Stores downloaded files in one directory as key + ".entry" files. An access-ordered map of keys
 * is saved one key per line in an "entries" file, so recency survives a restart. A private
 * HandlerThread scheduler runs loading, async clearing and async commits one at a time, and the
 * instance lock guards the map. Callers put a stream and then commit. trimToSize deletes the least
 * recently used files beyond maxSize.
 */
package com.lorrera.app.cache2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crash.reporting.CrashReporter;
import com.lorrera.app.Logger;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileLruCache {
    private final static String ENTRIES_FILE_NAME = "entries";
    private static FileLruCache instance;
    @NonNull
    private final Scheduler scheduler;
    @NonNull
    final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>(0, 0.75f, true);
    @NonNull
    private final File directory;

    @NonNull
    private final File entriesFile;
    private int maxSize;

    FileLruCache(@NonNull File directory, int maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        entriesFile = new File(directory, ENTRIES_FILE_NAME);

        final HandlerThread handlerThread = new HandlerThread("FileLruCache");
        handlerThread.start();

        this.scheduler = AndroidSchedulers.from(handlerThread.getLooper());

        // Loading runs on the handler thread, so lookups made before it finishes see an empty map
        // and report misses.
        Observable.just(entriesFile)
                .map(new Func1<File, Void>() {
                    @Override
                    public Void call(File entriesFile) {
                        ensureDirectory();
                        if (FileLruCache.this.entriesFile.exists()) {
                            readEntries();
                        }
                        return null;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new LoggingSubscriber<Void>(this, "read entries"));
    }

    @NonNull
    public static FileLruCache getInstance(@NonNull Context context) {
        if (instance == null) {
            // Created on first call with a limit of 50 entries, in a message-cache folder under
            // the external cache directory.
            instance = new FileLruCache(new File(context.getExternalCacheDir(), "message-cache"), 50);
        }
        return instance;
    }

    /**
     * If the directory has vanished, the map is emptied so no key points at a missing file; a
     * failed mkdirs is reported, not thrown.
     */
    private synchronized void ensureDirectory() {
        if (!directory.exists()) {
            entries.clear();
            if (!directory.mkdirs()) {
                CrashReporter.logException(new RuntimeException("Failed to create directory: " + directory.getAbsolutePath()));
            }
        }
    }

    /**
     * Keys are reinserted in their stored order, which rebuilds the saved recency order. Keys
     * whose .entry file no longer exists are skipped. An IOException stops loading and keeps the
     * keys read before it.
     */
    private synchronized void readEntries() {
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(entriesFile));

            String line;
            do {
                line = bufferedSource.readUtf8LineStrict();
                File file = getEntryFile(line);
                if (file.exists()) {
                    entries.put(line, new CacheEntry(line));
                }
            } while (!bufferedSource.exhausted());

        } catch (IOException e) {
            Logger.infoObject(this, "Failed to read entries file");
        } finally {
            FileUtils2.closeQuietly(bufferedSource);
        }
    }

    /**
     * Runs synchronously on the calling thread and does not rewrite the entries file; it returns
     * true whatever clearFiles reports.
     */
    public synchronized boolean clearCache() {
        entries.clear();
        clearFiles(directory);
        return true;
    }

    /**
     * Deletes directory files whose whole name is in the list, such as abc.mp4.entry. After one
     * delete fails, later matches are not attempted and the result stays false. The map is left
     * unchanged.
     */
    public boolean deleteFiles(List<String> fileDeleteNames) {
        File[] files = directory.listFiles();
        boolean success = true;
        for (File file : files) {
            if (!fileDeleteNames.contains(file.getName()))
                continue;
            Logger.info("Deleting file with no message table entry: {}", file.getName());
            success = success ? file.delete() : false;
        }
        return success;
    }

    public void clearDirectory() {
        clearAsync(directory);
    }

    /**
     * Deletes only regular files directly inside directory1, the entries file included, and leaves
     * subdirectories. Returns false for a null argument or any failed delete, and true when the
     * folder is empty or cannot be listed.
     */
    boolean clearFiles(File directory1) {
        boolean success = false;
        ensureDirectory();
        if (directory1 != null) {
            File[] files = directory1.listFiles();
            if (files != null) {
                Logger.infoObject(this, "Clearing files in {} of {} files", directory1, files.length);
                success = true;

                for (File file : files) {
                    if (!file.isDirectory()) {
                        Logger.infoObject(this, "Deleting: {}", file);
                        boolean deleted = FileUtils2.deleteFile(this, file);
                        if (!deleted) {
                            success = false;
                        }
                    }
                }
            } else {
                success = true;
            }

            if (success) {
                Logger.infoObject(this, "Successfully deleted all of the file cache");
            } else {
                Logger.infoObject(this, "Failed to delete all of the file cache");
            }
        }

        return success;
    }

    /**
     * Clears on the handler thread, then empties the map and writes an empty entries file under
     * the instance lock, so memory and disk agree afterwards.
     */
    public void clearAsync(File directory) {
        Observable.just(directory)
                .subscribeOn(scheduler)
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File directory) {
                        return clearFiles(directory);
                    }
                })
                .subscribe(new LoggingSubscriber<Boolean>(this, "Clear directory") {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        synchronized (FileLruCache.this) {
                            entries.clear();
                            commit(entries);
                        }
                    }
                });
    }

    @Nullable
    public synchronized File getFileIfPresent(@NonNull String key) {
        ensureDirectory();

        CacheEntry cacheEntry = entries.get(key);
        File file = cacheEntry != null ? getEntryFile(key) : null;
        return file;
    }

    /**
     * Names pass through getEntryFile, so a name that escapes the directory throws. Every other
     * .entry file is deleted. The entries file, files with other suffixes and the map are
     * untouched.
     */
    public void removeOrphans(List<String> fileDeleteNames) {
        List<String> fileNames = new ArrayList<>();
        for (String fileDeleteName : fileDeleteNames) {
            File entryFile = getEntryFile(fileDeleteName);
            fileNames.add(entryFile.getName());
        }

        for (File file : directory.listFiles()) {
            String name = file.getName();
            if (name.endsWith(".entry") && !fileNames.contains(name) && file.delete()) {
                Logger.info("Deleted orphan file: {}", name);
            }
        }
    }

    @Nullable
    public File put(@NonNull String key, InputStream stream) {
        return put(key, stream, null);
    }

    @Nullable
    public File put(@NonNull String key, @NonNull InputStream stream, @Nullable ProgressListener listener) {
        File file = getEntryFile(key);
        BufferedSource source = null;
        BufferedSink sink = null;

        boolean success = true;

        try {
            if (!file.createNewFile()) {
                Logger.warn("Failed to create new file: {}", file);
            }

            source = Okio.buffer(Okio.source(stream));
            sink = Okio.buffer(Okio.sink(file));

            byte[] bytes = new byte[4096];

            int read;
            int totalRead = 0;
            // Copies in 4096-byte chunks; the listener gets the running total, e.g. 4096 then 8192
            // after two full reads, with the first flag always true.
            do {
                read = source.read(bytes);
                sink.write(bytes, 0, read);
                totalRead += read;
                if (listener != null) {
                    listener.onProgress(true, totalRead);
                }
            } while (!source.exhausted());

            sink.flush();
        } catch (IOException e) {
            success = false;
            Logger.warn("Failed to read/write from input stream to file: {}", file, e);
        } finally {
            FileUtils2.closeQuietly(sink);
            FileUtils2.closeQuietly(source);
        }

        if (success) {
            synchronized (this) {
                entries.put(key, new CacheEntry(key));
            }
        } else {
            boolean deleted = file.delete();
            if (!deleted) {
                Logger.debugObject(this, "Failed to delete: {}", file);
            }
        }

        return success ? file : null;
    }

    /**
     * Maps a key to key.entry in the directory, e.g. abc.mp4 to abc.mp4.entry. A key whose
     * canonical path lands outside the directory, such as one with ../ segments, throws
     * IllegalArgumentException.
     */
    @NonNull
    public File getEntryFile(String key) {
        ensureDirectory();
        File file = new File(directory, key + ".entry");
        if (!isInsideDirectory(file)) {
            throw new IllegalArgumentException("Cache key resolves outside of cache directory: " + key);
        }
        return file;
    }

    private boolean isInsideDirectory(File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as message-cache2 from matching the
            // base message-cache.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Snapshots the map under the lock and writes the copy on the handler thread, so later changes
     * to the live map don't disturb a write in progress.
     */
    @SuppressLint("DefaultLocale")
    synchronized void commitAsync() {
        Observable<LinkedHashMap<String, CacheEntry>> clone = Observable.just(new LinkedHashMap<>(entries));

        clone.doOnNext(new Action1<LinkedHashMap<String, CacheEntry>>() {
            @Override
            public void call(LinkedHashMap<String, CacheEntry> entries) {
                commit(entries);
            }
        }).subscribeOn(scheduler).subscribe(new LoggingSubscriber<LinkedHashMap<String, CacheEntry>>(this, "Commit"));
    }

    /**
     * Rewrites the entries file with one key per line in the given map's iteration order, which
     * for the live map runs from least to most recently used. Errors are logged and reported,
     * never thrown.
     */
    void commit(LinkedHashMap<String, CacheEntry> entries) {
        long time = System.currentTimeMillis();
        Logger.infoObject(this, "Commit");
        BufferedSink bufferedSink = null;

        try {
            createFiles(directory, entriesFile);

            bufferedSink = Okio.buffer(Okio.sink(new File(directory, ENTRIES_FILE_NAME)));
            for (CacheEntry entry : entries.values()) {
                bufferedSink.writeUtf8(String.format("%s\n", entry.key));
            }
        } catch (IOException e) {
            Logger.error("Exception on commit in FileLruCache", e);
            CrashReporter.logException(new RuntimeException("Failed to write entries to disk"));
        } finally {
            FileUtils2.closeQuietly(bufferedSink);
        }

        Logger.infoObject(this, "Commit took: {}ms", System.currentTimeMillis() - time);
    }

    /**
     * mkdirs returns false when the directory already exists, so in that case the file is not
     * created here and only the warning is logged; the sink opened afterwards creates it.
     */
    private void createFiles(File dir, File file) {
        if (!dir.exists() || !file.exists()) {
            try {
                boolean couldCreateDirs = dir.mkdirs();
                boolean couldCreateFile = couldCreateDirs && (file.exists() || file.createNewFile());

                if (!couldCreateDirs || !couldCreateFile) {
                    Logger.warn("Could not create directories in FileLruCache#createDirectoriesAndFile");
                }
            } catch (IOException e) {
                Logger.error("Exception occurred when trying to create file FileLruCache#createDirectoriesAndFile", e);
            }
        }
    }

    @NonNull
    File getDirectory() {
        return directory;
    }

    /**
     * Deletes from the least recently used end until the count is back at maxSize. With 53 entries
     * and maxSize 50, it removes the first three keys whose files delete; a failed delete keeps
     * its key and moves on. Keys leave the map after the loop, since removing while iterating
     * would throw ConcurrentModificationException.
     */
    public synchronized int trimToSize() {
        int removedCount = 0;

        if (entries.size() > maxSize) {
            int diff = entries.size() - maxSize;

            List<String> removed = new ArrayList<>(diff);
            for (CacheEntry cacheEntry : entries.values()) {
                File file = getEntryFile(cacheEntry.key);
                Logger.infoObject(this, "Deleting: {}", file);
                boolean successDel = file.delete();
                if (successDel) {
                    removed.add(cacheEntry.key);
                    diff--;
                    removedCount++;
                    if (diff <= 0) {
                        break;
                    }
                } else {
                    Logger.infoObject(this, "Failed to delete: {}", file);
                }
            }
            for (String key : removed) {
                entries.remove(key);
            }
        } else {
            Logger.infoObject(this, "Cache size is less than max values. Current size: {}", entries.size());
        }

        return removedCount;
    }

    /**
     * Trims on the io scheduler, not the cache's handler thread, and then saves the smaller map
     * with commitAsync.
     */
    public void trimAsync() {
        Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                return Observable.just(trimToSize());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("Failed to trim cache", e);
            }

            @Override
            public void onNext(Integer count) {
                Logger.info("Trimmed cache by {} cached files", count);
                commitAsync();
            }
        });
    }

    interface ProgressListener {
        void onProgress(boolean cached, int bytesRead);
    }

    private static class CacheEntry {
        @NonNull
        final String key;

        CacheEntry(@NonNull String key) {
            this.key = key;
        }
    }
}
