/*
 * Binds messages to views and fetches their videos into the shared FileLruCache. bind resolves a
 * url per message and wraps the view in a CacheTarget keyed by identity hash. It then either
 * reports a cached file at once or starts or reuses a FetchSubscriber keyed by the url's hash
 * code. The subscriber writes the source through put on a background thread. On the main thread it
 * notifies the attached target and removes itself from the map.
 */
package com.lorrera.app.cache2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.lorrera.app.Logger;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.views.MessageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoCacheManager {
    private static VideoCacheManager instance;
    @NonNull
    private final FileLruCache fileCache;
    /**
     * Static cache of the url first chosen for each message id, so later bandwidth changes never
     * switch a message to another source.
     */
    private static final Map<String, String> resolvedUrls = new HashMap<>();

    /**
     * In-flight fetches keyed by resolved url hash code; an entry lives from fetch until success
     * or error.
     */
    private SparseArrayCompat<FetchSubscriber> subscribers = new SparseArrayCompat<>();
    /**
     * Targets keyed by System.identityHashCode of the view, so a recycled view reuses its target
     * and only its url changes.
     */
    private SparseArrayCompat<CacheTarget> targets = new SparseArrayCompat<>();

    private VideoCacheManager(@NonNull Context context) {
        fileCache = FileLruCache.getInstance(context);
    }

    public static VideoCacheManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new VideoCacheManager(context);
        }
        return instance;
    }

    /**
     * Returns true only when the file was already cached; the target then gets full progress and
     * the file at once. Otherwise an in-flight fetch for the same url is pointed at this target,
     * or a new fetch starts. Views other than MessageView throw.
     */
    public boolean bind(@NonNull Message request, @NonNull View view) {
        boolean alreadyAvailable = false;
        CacheTarget cacheTarget = targets.get(System.identityHashCode(view));

        if (cacheTarget == null) {
            if (view instanceof MessageView) {
                cacheTarget = new MessageCacheTarget((MessageView) view);
                targets.put(System.identityHashCode(view), cacheTarget);
            } else {
                throw new RuntimeException("No view target capable of binding to: " + view.getClass().getName());
            }
        }

        String url = resolveUrl(request);
        cacheTarget.setUrl(url);

        FetchSubscriber existingSubscriber = subscribers.get(url.hashCode());
        boolean hasExistingSubscriber = existingSubscriber != null;
        // Also true when the current target was cleared or collected, so a rebound view takes back
        // a fetch left running by unbind.
        boolean needsToSetNewTarget = hasExistingSubscriber && existingSubscriber.isDifferentTarget(cacheTarget);
        if (needsToSetNewTarget) {
            existingSubscriber.setTarget(cacheTarget);
        }

        // The cache key comes from id and mime type, not the url, so the file is found whichever
        // url fetched it.
        File cachedFile = getCachedFile(request);
        if (cachedFile != null) {
            Logger.infoObject(this, "file exists");
            cacheTarget.onProgress(false, 1);
            cacheTarget.notifyFileAvailable(url, cachedFile);
            alreadyAvailable = true;
        } else if (!hasExistingSubscriber) {
            Logger.infoObject(this, "does not have existing subscriber");
            cacheTarget.onProgress(true, 0);
            subscribers.put(url.hashCode(), new FetchSubscriber(fileCache, request).setTarget(cacheTarget).fetch());
        } else if (needsToSetNewTarget) {
            Logger.infoObject(this, "hasExistingSubscriber, but needed the new target");
            cacheTarget.onProgress(true, 0);
        }

        return alreadyAvailable;
    }

    private File getCachedFile(@NonNull Message request) {
        return fileCache.getFileIfPresent(buildFileName(request.getId(), request.getMimeType()));
    }

    public boolean isCached(@NonNull Message message) {
        return null != getCachedFile(message);
    }

    public boolean isNotCached(@NonNull Message message) {
        return !isCached(message);
    }

    /**
     * Only detaches the target; the fetch keeps running, so the file still lands in the cache for
     * a later bind.
     */
    public void unbind(@NonNull Message request, @NonNull View view) {
        FetchSubscriber fetchSubscriber = subscribers.get(resolveUrl(request).hashCode());

        if (fetchSubscriber != null) {
            fetchSubscriber.clearTarget();
        }

        targets.remove(System.identityHashCode(view));
    }

    /**
     * Builds the key from id and mime subtype, e.g. id abc with video/mp4 gives abc.mp4; a mime
     * type without a slash is used whole.
     */
    private static String buildFileName(String messageId, String mimeType) {
        return messageId + "." + mimeType.substring(mimeType.indexOf("/") + 1);
    }

    /**
     * Stores the temp file under url plus .mp4 and writes the entries file synchronously on the
     * calling thread.
     */
    public void cacheFile(String url, File tempFile) {
        try {
            String fileName = url.concat(".mp4");
            fileCache.put(fileName, new FileInputStream(tempFile), null);
            fileCache.commit(fileCache.entries);
        } catch (FileNotFoundException e) {
            Logger.error("File was not found for copy", e);
        }
    }

    /**
     * Turns each message into its .entry file name; getEntryFile throws for a key resolving
     * outside the cache directory.
     */
    public void deleteFiles(List<Message> messages) {
        List<String> fileDeleteNames = new ArrayList<>();
        for (Message message : messages) {
            File entryFile = fileCache.getEntryFile(buildFileName(message.getId(), message.getMimeType()));
            fileDeleteNames.add(entryFile.getName());
        }
        fileCache.deleteFiles(fileDeleteNames);
    }

    public void cleanOrphans(List<Message> messages) {
        Logger.info("Cleaning all other orphan files");
        List<String> urls = new ArrayList<>();
        for (Message message : messages) {
            String videoUrl = buildFileName(message.getId(), message.getMimeType());
            urls.add(videoUrl);
        }
        fileCache.removeOrphans(urls);
    }

    /**
     * Starts a fetch with no target when none is running for this url, so a later bind attaches to
     * it or finds the cached file.
     */
    public void prefetch(Message message) {
        String url = resolveUrl(message);
        FetchSubscriber existingSubscriber = subscribers.get(url.hashCode());

        Logger.infoObject(this, "Prefetching - Existing subscriber is null: {} -- url: {} and hash: {}", existingSubscriber == null, url, url.hashCode());

        if (existingSubscriber == null) {
            FetchSubscriber fetchSubscriber = new FetchSubscriber(fileCache, message).fetch();
            subscribers.put(url.hashCode(), fetchSubscriber);
        }
    }

    /**
     * EXCELLENT bandwidth picks the original url. Any other quality prefers the transcoded url and
     * falls back to the original when that is blank. The choice is stored per message id on the
     * first call.
     */
    @NonNull
    private static String resolveUrl(@NonNull Message message) {
        String url = resolvedUrls.get(message.getId());
        if (!StringUtils.isNotBlank(url)) {
            boolean isWifi;
            switch (ConnectionClassManager.getInstance().getCurrentBandwidthQuality()) {
                case EXCELLENT:
                    isWifi = false;
                    break;
                default:
                    isWifi = true;
            }
            url = message.getTranscodedUrl();
            if (!isWifi || !StringUtils.isNotBlank(url)) {
                url = message.getUrl();
            }
            resolvedUrls.put(message.getId(), url);
        }
        return url;
    }

    /**
     * One fetch per url. Its target is held weakly and can be swapped or cleared while the fetch
     * runs; the file goes to whichever target is set when it arrives.
     */
    private class FetchSubscriber extends Subscriber {
        @NonNull
        private final Message request;
        @Nullable
        private WeakReference<CacheTarget> target;
        @Nullable
        private Subscription subscription;

        @NonNull
        private final FileLruCache fileCache;

        FetchSubscriber(@NonNull FileLruCache fileCache, @NonNull Message request) {
            this.fileCache = fileCache;
            this.request = request;
        }

        FetchSubscriber clearTarget() {
            target = null;
            return this;
        }

        boolean isDifferentTarget(@NonNull CacheTarget<? extends View> cacheTarget1) {
            CacheTarget cacheTarget = target != null ? target.get() : null;
            return cacheTarget == null || !cacheTarget.equals(cacheTarget1);
        }

        public FetchSubscriber setTarget(@NonNull CacheTarget<? extends View> target) {
            this.target = new WeakReference<>(target);
            return this;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

            DeviceBandwidthSampler.getInstance().stopSampling();
            String videoUrl = resolveUrl(request);
            Logger.warn("Failed to fetch video: {}", videoUrl, e);
            // Removing the entry lets the next bind or prefetch for this url start a fresh fetch.
            subscribers.remove(videoUrl.hashCode());
        }


        @Override
        public void onNext(Object object) {
            onFileFetched((File) object);
        }

        /**
         * Runs on the main thread because of observeOn. notifyFileAvailable still checks the
         * target's url, so a target rebound to another message ignores this file.
         */
        public void onFileFetched(File file) {
            DeviceBandwidthSampler.getInstance().stopSampling();
            Logger.infoObject(this, "onNext: {}", file);

            CacheTarget cacheTarget = target != null ? target.get() : null;
            Logger.infoObject(this, "Fetched video for target={} with url={}", cacheTarget, resolveUrl(request));

            if (cacheTarget != null) {
                cacheTarget.onProgress(false, 1f);
                cacheTarget.notifyFileAvailable(resolveUrl(request), file);
            }

            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscribers.remove(resolveUrl(request).hashCode());
        }

        public FetchSubscriber fetch() {
            // http urls go through the download API on the repository's background scheduler;
            // other strings are read as local paths on the io scheduler. A string starting with (
            // starts no fetch. cache() replays the result, which is delivered on the main thread.
            if (resolveUrl(request).startsWith("http")) {
                DeviceBandwidthSampler.getInstance().startSampling();
                subscription = ApiClients.getDownloadApi()
                        .download(resolveUrl(request))
                        .subscribeOn(RemoteRepository.backgroundScheduler)
                        .map(new Func1<ResponseBody, File>() {
                            @Override
                            public File call(ResponseBody responseBody) {
                                return writeBody(responseBody);
                            }

                            public File writeBody(ResponseBody response) {
                                return writeStream(response.contentLength(), response.byteStream());
                            }
                        })
                        .cache()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this);
            } else if (!resolveUrl(request).startsWith("(")) {
                // Anything else not starting with "(" is read as a local file path
                subscription = Observable.just(resolveUrl(request))
                        .map(new Func1<String, File>() {
                            @Override
                            public File call(String s) {
                                return readFile(s);
                            }

                            public File readFile(String assetFileName) {
                                File file = new File(assetFileName);
                                try {
                                    return writeStream(file.length(), new FileInputStream(file));
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .cache()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this);
            }
            return this;
        }

        /**
         * Runs on the background thread. Progress is bytesRead / totalBytes clamped to 0..1, e.g.
         * 2048 of 8192 gives 0.25. An unknown length of -1 gives a negative value, clamped to 0,
         * and 0/0 gives NaN, shown as 1. A failed put throws, which reaches onError.
         */
        private File writeStream(final float totalBytes, InputStream inputStream) {
            File file = fileCache.put(buildFileName(request.getId(), request.getMimeType()), inputStream, new FileLruCache.ProgressListener() {
                @Override
                public void onProgress(boolean fromCache, int bytesRead) {
                    if (target != null) {
                        CacheTarget cacheTarget = target.get();
                        if (cacheTarget != null) {
                            float progress = bytesRead / totalBytes;
                            if (!Float.isNaN(progress)) {
                                progress = Math.min(Math.max(0, progress), 1);
                            } else {
                                progress = 1;
                            }
                            cacheTarget.onProgress(fromCache, progress);
                        }
                    }
                }
            });
            if (file == null) {
                throw new IllegalStateException("Could not cache video " + request.getId());
            }

            // Saves the new key on the cache's handler thread so the file is still known after a
            // restart.
            fileCache.commitAsync();
            return file;
        }
    }
}
