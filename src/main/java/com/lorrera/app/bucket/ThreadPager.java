/*
 * Loads one message, then pages of neighbouring messages in its thread. Responses are fetched from
 * the API, written into the local store through syncBucket, and read back from the store. The
 * thread id used for every sync is resolved once per pager into a replaying observable, which each
 * network result waits on before it is stored. Two static LRU caches, shared by all pagers, hold
 * network observables keyed by message id and by page request, so overlapping requests share one
 * call. observePages keeps the pages field current from the store, and loadPageIfNeeded and
 * loadLatestPage read it to decide which page to request, so they do little until observePages has
 * emitted.
 */
package com.lorrera.app.bucket;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.lorrera.app.Logger;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.models.VideoBucket;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * ThreadPager loads pages of messages from thread data
 */
public class ThreadPager {
    /**
     * Used both as the default number of messages requested before and after a point and as the
     * capacity of the message cache.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Static, so in-flight message fetches are shared across every pager; it holds up to 10
     * message ids.
     */
    private static final LruCache<String, Observable<Message>> messageCache = new LruCache<>(PAGE_SIZE);
    /**
     * Keeps at most two page requests; an older entry is evicted when a third distinct key is
     * added.
     */
    private static final LruCache<String, Observable<VideoBucket>> pageCache = new LruCache<>(2);

    /**
     * Null when built with the context-only constructor, in which case observePages emits nothing.
     */
    @Nullable private final String threadId;
    /**
     * Emits a single non-blank id, replayed to every subscriber.
     */
    @NonNull private final Observable<String> threadIdObservable;
    private final VideoRepository messageStore;
    private final BucketTable threadStore;
    /**
     * Null until observePages emits. Each record's group id is a message id (see observePages).
     */
    @Nullable private List<SyncRecord> pages;
    /**
     * Page id from the last loadPageIfNeeded call, used to ignore a repeat request for the same
     * page.
     */
    private String currentThreadId;
    /**
     * Assigned only in loadPage, and only ever set to true.
     */
    private boolean hasMore;

    /**
     * Passed to syncBucket with every network result.
     */
    private final String userId;


    /**
     * With no thread or message id, the resolved thread id becomes a random UUID and observePages
     * returns empty.
     */
    public ThreadPager(@NonNull Context context) {
        this(context, null, null);
    }

    public ThreadPager(@NonNull Context context, @Nullable String threadId, @Nullable String messageId) {
        messageStore = VideoRepository.getInstance(context);
        threadStore = BucketTable.getInstance(context);

        userId = PreferenceUtils.getCurrentUserId(context);

        this.threadId = threadId;
        // Resolution is lazy: the store lookup runs only when threadIdObservable is first
        // subscribed.
        this.threadIdObservable = resolveThreadId(threadId, messageId);
    }

    /**
     * Resolves thread id which may involve querying the messages table
     *
     * @return an observable of thread id, or of a random id when none is found
     */
    private Observable<String> resolveThreadId(@Nullable String threadId, @Nullable String messageId) {
        // A message id takes priority: its first stored match supplies the download group id.
        // Otherwise a thread id is used through its first bucket. If neither is given, the chain
        // starts from null.
        return (StringUtils.isNotBlank(messageId)
                ? messageStore.observeByMessageId(messageId)
                    .map(new Func1<List<Message>, Message>() {
                        @Override
                        public Message call(List<Message> messages) {
                            // An empty result maps to null, which the final map turns into a
                            // random id.
                            return CollectionUtils.isNotEmpty(messages) ? messages.get(0) : null;
                        }
                    })
                    .take(1)
                    .map(new Func1<Message, String>() {
                        @Override
                        public String call(Message message) {
                            return message != null ? message.getDownloadGroupId() : null;
                        }
                    })
                : (StringUtils.isNotBlank(threadId)
                ? threadStore.observeBucketsFor(threadId)
                    .map(new Func1<List<Bucket>, Bucket>() {
                        @Override
                        public Bucket call(List<Bucket> buckets) {
                            return CollectionUtils.isNotEmpty(buckets) ? buckets.get(0) : null;
                        }
                    })
                    .take(1)
                    .map(new Func1<Bucket, String>() {
                        @Override
                        public String call(Bucket bucket) {
                            if (bucket != null) {
                                String messageId = bucket.getMsgId();
                                // When the bucket has no message id, it falls back to the oldest
                                // unwatched message id.
                                if (StringUtils.isNullOrBlank(messageId)) {
                                    messageId = bucket.getOldestUnwatchedId();
                                }
                                if (StringUtils.isNotBlank(messageId)) {
                                    // Synchronous store lookup, run on whichever thread the bucket
                                    // query emits on.
                                    Message message = messageStore.findById(messageId);
                                    if (message != null) {
                                        return message.getDownloadGroupId();
                                    }
                                }
                            }
                            return null;
                        }
                    })
                : Observable.just((String) null)))
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String groupId) {
                        // Replaces a null or blank group id with a fresh random UUID, so
                        // subscribers never see a blank id.
                        return StringUtils.isNullOrBlank(groupId) ? UUID.randomUUID().toString() : groupId;
                    }
                })
                .take(1)
                .cache();
    }

    /**
     * @return the index of `newPageId` in the pages, or -1
     */
    private int indexOfPage(String newPageId) {
        // Linear scan over pages. Because observePages stores message ids as group ids, callers
        // pass message ids.
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getGroupId().equals(newPageId)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Emits the stored copy of the message first, then possibly a fresh network copy, all on the
     * main thread.
     */
    public Observable<Message> loadMessage(@NonNull final String messageId) {
        return messageStore.observeByMessageId(messageId)
                .map(new Func1<List<Message>, Message>() {
                    @Override
                    public Message call(List<Message> messages) {
                        // Prefers a row with a non-blank thread id and falls back to the first
                        // row; an empty result gives null.
                        if (CollectionUtils.isNotEmpty(messages)) {
                            for (Message message : messages) {
                                if (StringUtils.isNotBlank(message.getThreadId())) {
                                    return message;
                                }
                            }
                            return messages.get(0);
                        }
                        return null;
                    }
                })
                .map(new Func1<Message, Message>() {
                    @Override
                    public Message call(Message message) {
                        // A message without a thread id is rebuilt with this pager's threadId as
                        // its group id, when the pager has one.
                        if (message != null && StringUtils.isNullOrBlank(message.getThreadId())
                                && StringUtils.isNotBlank(threadId)) {
                            return message.toBuilder().setGroupId(threadId).build();
                        } else {
                            return message;
                        }
                    }
                })
                .flatMap(new Func1<Message, Observable<Message>>() {
                    @Override
                    public Observable<Message> call(final Message currentMessage) {
                        // The stored copy, or nothing if the message is not in the store yet.
                        Observable<Message> messages = currentMessage != null ?
                                Observable.just(currentMessage) :
                                Observable.<Message>empty();
                        // Fetch from the network only when no send is pending and the cached copy is older than two minutes
                        return ((currentMessage == null || currentMessage.getRequest() == null ||
                                currentMessage.getRequest().isComplete()) &&
                                (currentMessage == null || currentMessage.getCachedDate().plusMinutes(2).isBeforeNow()))
                                ? Observable.concat(messages, Observable.just(currentMessage)
                                .flatMap(new Func1<Message, Observable<Message>>() {
                                    @Override
                                    public Observable<Message> call(Message currentMessage) {
                                        // When a stored copy exists, subscribing to the fetch is
                                        // delayed by 400 ms so the stored copy is delivered first;
                                        // with no stored copy, the fetch starts at once.
                                        Observable<Message> flow = fetchMessage(messageId);
                                        if (currentMessage != null) {
                                            return Observable.just(flow)
                                                    .delay(400, TimeUnit.MILLISECONDS)
                                                    .flatMap(new Func1<Observable<Message>, Observable<Message>>() {
                                                        @Override
                                                        public Observable<Message> call(Observable<Message> messageObservable) {
                                                            return messageObservable;
                                                        }
                                                    });
                                        } else {
                                            return flow;
                                        }
                                    }
                                }).subscribeOn(RemoteRepository.serialScheduler))
                                : messages;
                    }
                })
                .distinct()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Waits for the first version of the message that has a thread id, fetches a page around its
     * create date, then emits the message as re-read from the store. If no version has a thread
     * id, nothing is emitted.
     */
    public Observable<Message> loadPage(@NonNull final String messageId, final int before, final int after, final boolean force) {
        return loadMessage(messageId)
                .takeFirst(new Func1<Message, Boolean>() {
                    @Override
                    public Boolean call(Message message) {
                        return message != null && StringUtils.isNotBlank(message.getThreadId());
                    }
                })
                .flatMap(new Func1<Message, Observable<VideoBucket>>() {
                    @Override
                    public Observable<VideoBucket> call(Message message) {
                        int requestBefore = before;
                        int requestAfter = after;
                        String groupId = message.getThreadId();
                        DateTime date = message.getMessageCreateDate();
                        // A message with a pending send request always asks for at least a full
                        // page each way; for example, before 0 and after 0 become 10 and 10.
                        if (message.getRequest() != null) {
                            requestBefore = Math.max(PAGE_SIZE, requestBefore);
                            requestAfter = Math.max(PAGE_SIZE, requestAfter);
                        }
                        // The UTC string is both the request anchor and part of the page cache
                        // key.
                        final String dateStr = date.withZone(DateTimeZone.UTC).toString();
                        // Counts as the first page when the message is in the first two records or
                        // not found (index -1) and nothing after it is requested.
                        final boolean isFirstPage = indexOfPage(messageId) <= 1 && requestAfter == 0;
                        return fetchPage(groupId, dateStr, requestBefore, requestAfter, force)
                                .onErrorReturn(new Func1<Throwable, VideoBucket>() {
                                    @Override
                                    public VideoBucket call(Throwable throwable) {
                                        // A failed page becomes null, so the chain still goes on
                                        // to re-read the message instead of erroring.
                                        return null;
                                    }
                                })
                                .doOnNext(new Action1<VideoBucket>() {
                                    @Override
                                    public void call(VideoBucket videoBucket) {
                                        // Uses the caller's before and after, not the adjusted
                                        // counts. For example, asking for 10 before and 0 after
                                        // and receiving 7 sets hasMore.
                                        if (isFirstPage && videoBucket != null
                                                && videoBucket.getVideos().size() < (before + after)) {
                                            hasMore = true;
                                        }
                                    }
                                })
                                .subscribeOn(RemoteRepository.serialScheduler);
                    }
                })
                .flatMap(new Func1<VideoBucket, Observable<Message>>() {
                    @Override
                    public Observable<Message> call(VideoBucket videoBucket) {
                        // Ignores the page itself and re-reads the message, since fetchPage has
                        // already synced the page into the store; this also runs when the page is
                        // null.
                        return Observable.just(messageStore.findById(messageId));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shares one network call per message id. The cache entry lives until the call emits or fails,
     * so the next call after that fetches again.
     */
    private Observable<Message> fetchMessage(final String messageId) {
        Observable<Message> cachedObservable = messageCache.get(messageId);
        if (cachedObservable == null) {
            cachedObservable = ApiClients.getInstance()
                    .getMessage(messageId)
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .flatMap(new Func1<VideoBucket, Observable<Message>>() {
                        @Override
                        public Observable<Message> call(final VideoBucket videoBucket) {
                            Logger.infoObject(ThreadPager.this, "Flat map video bucket");
                            return threadIdObservable.map(new Func1<String, Message>() {
                                @Override
                                public Message call(String threadId) {
                                    // Waits for the resolved thread id before writing the response
                                    // into the store, then returns the stored row for this
                                    // message.
                                    messageStore.syncBucket(userId, videoBucket, threadId, false);
                                    return messageStore.findById(messageId);
                                }
                            });
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Removal happens before the fallback below, so a failed fetch is
                            // never replayed to later callers.
                            messageCache.remove(messageId);
                        }
                    })
                    .doOnNext(new Action1<Message>() {
                        @Override
                        public void call(Message message) {
                            messageCache.remove(messageId);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, Message>() {
                        @Override
                        public Message call(Throwable throwable) {
                            Logger.error("Failed to get message", throwable);
                            // On failure, returns whatever copy the store has, which may be null.
                            return messageStore.findById(messageId);
                        }
                    })
                    .cache();
            messageCache.put(messageId, cachedObservable);
        }
        return cachedObservable;
    }

    @NonNull
    private Observable<VideoBucket> fetchPage(final String groupId, final String dateStr,
                                             final int before, final int after, boolean force) {
        // The key combines thread, anchor date and counts, for example "thread:g1
        // date:<dateStr>b,a:(10,0)", so the before-only and after-only halves of a merge are
        // cached separately.
        final String cacheKey = "thread:" + groupId +
                " date:" + dateStr + "b,a:(" + before + "," + after + ")";
        Observable<VideoBucket> cachedObservable = pageCache.get(cacheKey);
        // force bypasses a cached request and overwrites its entry with a new one.
        if (cachedObservable == null || force) {
            Logger.infoObject(this, "Getting page: {} around {}", groupId, dateStr);
            final DateTime requestedAt = DateTime.now();
            cachedObservable = ApiClients.getInstance()
                    .getPage(groupId, dateStr, before, after)
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .flatMap(new Func1<VideoBucket, Observable<VideoBucket>>() {
                        @Override
                        public Observable<VideoBucket> call(final VideoBucket videoBucket) {
                            return threadIdObservable.map(new Func1<String, VideoBucket>() {
                                @Override
                                public VideoBucket call(String threadId) {
                                    // Syncs the page into the store under the resolved thread id
                                    // before passing it on.
                                    messageStore.syncBucket(userId, videoBucket, threadId, false);
                                    return videoBucket;
                                }
                            });
                        }
                    })
                    .doOnNext(new Action1<VideoBucket>() {
                        @Override
                        public void call(VideoBucket videoBucket) {
                            // Drop the cached page once it is older than a minute
                            if (requestedAt.plusMinutes(1).isBeforeNow()) {
                                pageCache.remove(cacheKey);
                            }
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.error("Failed to get page ", throwable);
                            // Removing the entry lets a later call retry; the error itself still
                            // reaches the subscriber, where loadPage turns it into null.
                            pageCache.remove(cacheKey);
                        }
                    })
                    .cache();
            pageCache.put(cacheKey, cachedObservable);
        }
        return cachedObservable;
    }


    @NonNull
    public Observable<Message> loadLatestPage() {
        // Forces a reload of 10 each way around the last record. It returns empty when pages is
        // null or empty, as before observePages has emitted.
        if (CollectionUtils.isNotEmpty(pages)) {
            return loadPage(pages.get(pages.size() -1).getGroupId(), PAGE_SIZE, PAGE_SIZE, true);
        } else {
            return Observable.empty();
        }
    }

    @NonNull
    public Observable<Message> loadPageIfNeeded(@NonNull String newPageId) {
        Logger.infoObject(this, "maybeGetPage: `{}`", newPageId);
        // Records the id before any load starts, so repeat calls for the same page return empty
        // even if the earlier load failed.
        if (newPageId.equals(currentThreadId)) {
            return Observable.empty();
        }
        currentThreadId = newPageId;
        int loadBefore = PAGE_SIZE, loadAfter = PAGE_SIZE;
        if (CollectionUtils.isNotEmpty(pages)) {
            // With 20 pages, index 0 loads 10 before and 0 after, index 19 loads 0 before and 10
            // after, and index 5 loads nothing. An id not found (-1) loads before only, unless
            // there is one page or none.
            int currentIndex = indexOfPage(newPageId);
            if (currentIndex <= 1) {
                loadBefore = PAGE_SIZE;
            } else {
                loadBefore = 0;
            }
            if ((currentIndex >= pages.size() - 2)) {
                loadAfter = PAGE_SIZE;
            } else {
                loadAfter = 0;
            }
        }
        // The anchor moves to an edge: the newest record when loading after, and the oldest
        // otherwise. When both directions load, both requests use the newest record.
        if (pages != null && !pages.isEmpty()) {
            if (loadAfter > 0) {
                newPageId = pages.get(pages.size() - 1).getGroupId();
            } else {
                newPageId = pages.get(0).getGroupId();
            }
        }
        if (loadBefore == 0 && loadAfter == 0) {
            return Observable.empty();
        } else if (loadBefore > 0 && loadAfter > 0) {
            // Both directions are requested as separate one-sided pages and merged, so results
            // arrive in whichever order they finish.
            return Observable.merge(loadPage(newPageId, 0, loadAfter, false),
                    loadPage(newPageId, loadBefore, 0, false));
        } else {
            return loadPage(newPageId, loadBefore, loadAfter, false);
        }
    }

    /**
     * Streams the stored messages of this thread and group as records, and updates pages with each
     * change.
     */
    public Observable<List<SyncRecord>> observePages() {
        if (threadId != null) {
            return threadIdObservable.flatMap(new Func1<String, Observable<List<SyncRecord>>>() {
                @Override
                public Observable<List<SyncRecord>> call(String downloadGroupId) {
                    Logger.infoObject(ThreadPager.this, "subscribing to thread observable with download group: {}", downloadGroupId);
                    return messageStore.observeByGroupAndId(threadId, downloadGroupId)
                            .map(new Func1<List<Message>, List<SyncRecord>>() {
                                @Override
                                public List<SyncRecord> call(final List<Message> messages) {
                                    List<SyncRecord> pages;
                                    if (CollectionUtils.isNotEmpty(messages)) {
                                        pages = new ArrayList<>(messages.size());
                                        for (Message message : messages) {
                                            // Each record's group id is the message id, which
                                            // indexOfPage and loadPageIfNeeded rely on.
                                            pages.add(SyncRecord.builder()
                                                    .setGroupId(message.getId())
                                                    .setCreatedAt(message.getCreateDate())
                                                    .setMessageId(message.getMimeType())
                                                    .build());
                                        }
                                    } else {
                                        pages = Collections.emptyList();
                                    }
                                    return pages;
                                }
                            })
                            .filter(new Func1<List<SyncRecord>, Boolean>() {
                                // Keeps a copy of the last list passed, so a store emission with
                                // the same records is dropped.
                                List<SyncRecord> previous = null;

                                @Override
                                public Boolean call(List<SyncRecord> newList) {
                                    boolean equals = newList.equals(previous);
                                    previous = new ArrayList<>(newList);
                                    return !equals;
                                }
                            })
                            .doOnNext(new Action1<List<SyncRecord>>() {
                                @Override
                                public void call(List<SyncRecord> syncRecords) {
                                    // Other methods read this field to choose page anchors.
                                    pages = syncRecords;
                                }
                            });
                }
            })
                    .distinctUntilChanged();
        } else {
            Logger.infoObject(this, "Thread id is null");
            return Observable.empty();
        }
    }

    public boolean canLoadMore() {
        return hasMore;
    }
}
