/*
 * Wraps the server API observables from ApiClients with the local side effects each call needs.
 * These include storing the signed-in user and identifying it to Mixpanel, saving synced threads
 * into BucketTable and caching unknown employees, and building the employee directory with a
 * fallback. Others edit video groups and post TextEvents on the EventBus, or poll until a
 * transcript is ready. All shared state is static: three thread-pool schedulers, an LRU of
 * transcript observables, and the sync token that syncThreads reads and advances. Nothing runs
 * until a caller subscribes; some methods choose threads themselves, while others leave threading
 * to the caller.
 */
package com.lorrera.app.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.analytics.MixpanelManager;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.SearchContactRequest;
import com.lorrera.app.models.ThreadsResponse;
import com.lorrera.app.models.Transcript;
import com.lorrera.app.models.User;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.info.TextEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fetches data from and saves data to the remote server.
 */
public class RemoteRepository {

    /**
     * Two fixed threads; work submitted while both are busy waits in the executor's queue.
     */
    public static final Scheduler backgroundScheduler = Schedulers.from(Executors.newFixedThreadPool(2));

    /**
     * Four fixed threads, so at most four network calls run at once; subscribeOn calls in this
     * class and in TranscriptionStreamer use this pool.
     */
    public static final Scheduler networkScheduler = Schedulers.from(Executors.newFixedThreadPool(4));

    /**
     * One thread, so tasks submitted to it run one at a time in submission order.
     */
    public static final Scheduler serialScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Holds at most six transcript observables keyed by userId + messageId; once a key is evicted,
     * the next createTranscription call for it starts a new polling run.
     */
    private static final android.support.v4.util.LruCache<String, Observable<Transcript>> transcriptCache
            = new android.support.v4.util.LruCache<>(6);

    /**
     * Null means the next syncThreads call does a full fetch; otherwise it asks only for changes
     * since this token. It is replaced only when a server response carries a token, and the atomic
     * reference makes that update visible to callers on any thread.
     */
    private static final AtomicReference<String> incrementalToken = new AtomicReference<>();

    /**
     * Forgets the sync token, so the next sync is a full fetch (a new session).
     */
    public static void resetSync() {
        incrementalToken.set(null);
    }

    /**
     * Fetches the current user, then on each emission stores it as the app's current user and
     * identifies it to Mixpanel. The callback captures the application context instead of the
     * caller's, so it does not keep the caller's context reachable.
     */
    private static Observable<User> fetchAndStoreUser(final Context context) {

        final Context appContext = context.getApplicationContext();
        return ApiClients.getApi().getCurrentUser().doOnNext(new Action1<User>() {
            @Override public void call(User user) {
                storeUser(user);
            }

            public void storeUser(User user) {
                HelpfulApplication.setCurrentUser(appContext, user);
                MixpanelManager.getInstance(appContext).identifyUser(user);
            }
        });
    }

    /**
     * Runs the fetch on networkScheduler and delivers the user to the subscriber on the main
     * thread; unsubscribing the returned Subscription cancels it.
     */
    public static Subscription subscribeCurrentUser(Context context, Subscriber<User> subscriber) {
        return fetchAndStoreUser(context)
                .subscribeOn(networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Because doOnNext comes after observeOn, the user is stored and identified on the main
     * thread. Placing subscribeOn after observeOn still makes the request itself start on
     * networkScheduler.
     */
    public static Observable<User> signIn(Context context, Map<String, String> params) {
        final Context appContext = context.getApplicationContext();

        return ApiClients.getApi()
                .signIn(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(networkScheduler)
                .doOnNext(new Action1<User>() {
                    @Override public void call(User u) {
                        storeUser(u);
                    }

                    public void storeUser(User u) {
                        HelpfulApplication.setCurrentUser(appContext, u);
                        MixpanelManager.getInstance(appContext).identifyUser(u);
                    }
                });
    }

    /**
     * Fetches the latest threads from the server and stores them.
     * <p/>
     * Contacts referenced by the stored buckets that are not yet known are then searched and
     * cached.
     */
    @NonNull public static Observable<Void> syncThreads(final Context context, final boolean forceReset) {

        // The token is read when syncThreads is called, not when the result is subscribed, so a
        // token saved in between is not used by this call.
        final String localIncrementalToken = incrementalToken.get();
        Observable<ThreadsResponse> source;
        // A forced reset or a missing token requests every thread; otherwise only threads changed
        // since the token are requested.
        if (forceReset || localIncrementalToken == null) {
            source = ApiClients.getApi().getThreads();
        } else {
            source = ApiClients.getApi().getThreadsSince(localIncrementalToken);
        }

        // After the fetch, the response is stored and missing contacts are looked up; subscription
        // starts on networkScheduler and the final null item arrives on the main thread.
        return source.map(new Func1<ThreadsResponse, List<Bucket>>() {
            @Override public List<Bucket> call(ThreadsResponse threadsResponse) {
                return storeThreads(threadsResponse);
            }

            public List<Bucket> storeThreads(ThreadsResponse threadsResponse) {
                // Save the incremental token if there is one.
                String newIncrementalToken = threadsResponse.incrementalToken();
                // A response without a token leaves the previous one in place, so the next
                // incremental call still asks relative to the older token.
                if (newIncrementalToken != null) {
                    incrementalToken.set(newIncrementalToken);
                }

                String userId = PreferenceUtils.getCurrentUserId(context);
                BucketTable table = BucketTable.getInstance(context);
                // The last argument is true when the response is a full listing rather than an
                // incremental update.
                table.updateBuckets(userId, threadsResponse.threadSummaries(),
                                    !threadsResponse.incrementalUpdate());
                // Returns every stored bucket, not only those in this response, so the contact
                // check below covers all known threads.
                return table.getBuckets();
            }
        }).flatMap(new Func1<List<Bucket>, Observable<Void>>() {
                       @Override public Observable<Void> call(List<Bucket> buckets) {
                           return fetchMissingContacts(buckets);
                       }

                       // Collects the member ids of group buckets and the bucket id of one-on-one
                       // buckets that have no known employee; other bucket kinds are skipped. An
                       // id is added once per occurrence: a group with unknown members a and b,
                       // plus a one-on-one bucket b, gives [a, b, b].
                       public Observable<Void> fetchMissingContacts(List<Bucket> buckets) {
                           List<String> unknownIds = new ArrayList<>();
                           for (Bucket b : buckets) {
                               if (b.isGroup()) {
                                   for (String id : b.getMemberIdList()) {
                                       if (HelpfulApplication.getEmployee(id) == null) {
                                           unknownIds.add(id);
                                       }
                                   }
                               } else if (b.isOneOnOne() && HelpfulApplication.getEmployee(b.getId()) == null) {
                                   unknownIds.add(b.getId());
                               }
                           }

                           // With nothing to look up, a single null is emitted, so the sync still
                           // emits one item and completes without a search request.
                           if (unknownIds.isEmpty()) {
                               return Observable.just(null);
                           } else {
                               SearchContactRequest request = new SearchContactRequest();
                               request.setContactIds(unknownIds);

                               // Found employees are added to the application's cache, then the
                               // result is mapped to null so both branches yield Observable<Void>.
                               return ApiClients.getApi()
                                       .searchContacts(request)
                                       .doOnNext(new Action1<List<Employee>>() {
                                           @Override public void call(List<Employee> employees) {
                                               cacheUnknownEmployees(employees);
                                           }

                                           public void cacheUnknownEmployees(List<Employee> employees) {
                                               HelpfulApplication.addUnknownEmployees(employees);
                                           }
                                       })
                                       .map(new Func1<List<Employee>, Void>() {
                                           @Override public Void call(List<Employee> employees) {
                                               return null;
                                           }
                                       });
                           }
                       }
                   }
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(networkScheduler);
    }

    /**
     * Same fetch-and-store as fetchAndStoreUser, but no scheduler is applied here, so the caller
     * chooses the threads.
     */
    @NonNull public static Observable<User> loadUser(Context context) {
        final Context appContext = context.getApplicationContext();
        return ApiClients.getApi().getCurrentUser()
                .doOnNext(new Action1<User>() {
                    @Override public void call(User user) {
                        storeUser(user);
                    }

                    public void storeUser(User user) {
                        HelpfulApplication.setCurrentUser(appContext, user);
                        MixpanelManager.getInstance(appContext).identifyUser(user);
                    }
                });
    }

    /**
     * A failed request or an empty employee list is replaced by the directory in SimpleCache's
     * memory cache, or by a new Directory when none is held there. Errors from the fetch or the
     * mapping therefore do not reach the subscriber. Whichever directory results, its employee
     * list is then set on HelpfulApplication.
     */
    @NonNull public static Observable<Directory> loadDirectory(final Context context) {
        Observable<Directory> source = ApiClients.getApi().getEmployees()
                .map(new Func1<List<Employee>, Directory>() {
                    @Override public Directory call(List<Employee> employees) {
                        return toDirectory(employees);
                    }

                    public Directory toDirectory(List<Employee> employees) {
                        // An empty list is turned into an error so it takes the same fallback path
                        // as a failed request.
                        if (employees.isEmpty()) {
                            throw new RuntimeException("Directory was empty");
                        } else {
                            final Directory directory = new Directory();
                            directory.setEmployeeList(context, employees);
                            return directory;
                        }
                    }
                })
                .onErrorReturn(new Func1<Throwable, Directory>() {
                    @Override public Directory call(Throwable throwable) {
                        return fallbackDirectory(throwable);
                    }

                    public Directory fallbackDirectory(Throwable throwable) {
                        Directory fromMem = SimpleCache.getFromMemCache(Directory.class);
                        return fromMem == null ? new Directory() : fromMem;
                    }
                });
        return source.doOnNext(new Action1<Directory>() {
            @Override public void call(Directory directory) {
                cacheEmployees(directory);
            }

            public void cacheEmployees(Directory directory) {
                HelpfulApplication.setEmployees(directory.getEmployeeList());
            }
        });
    }

    /**
     * Sends a one-entry map from the event name to the current instant as an ISO-8601 UTC string;
     * no scheduler is applied.
     */
    @NonNull public static Observable<Void> recordTimestamp(String event) {
        Map<String, String> updates = new HashMap<>();
        updates.put(event, Instant.now().toString());
        return ApiClients.getApi().recordTimestamps(updates);
    }

    /**
     * Stores and identifies the new user like signIn, but with the passed context instead of the
     * application context and without any scheduler; asObservable hides the concrete observable
     * type.
     */
    public static Observable<User> signUp(final Context context, Map<String, String> params) {
        final Observable<User> source = ApiClients.getApi()
                .signUp(params)
                .doOnNext(new Action1<User>() {
                    @Override public void call(User u) {
                        storeUser(u);
                    }

                    public void storeUser(User u) {
                        HelpfulApplication.setCurrentUser(context, u);
                        MixpanelManager.getInstance(context).identifyUser(u);
                    }
                });
        return source.asObservable();
    }

    /**
     * Always goes through updateVideoGroup, so even with toAdd and toRemove both null the group is
     * fetched and sent back to the server with its current members.
     */
    public static Observable<VideoGroup> fetchVideoGroup(@NonNull String id, @Nullable Set<String> toAdd,
            @Nullable List<String> toRemove) {
        return updateVideoGroup(id, null, toAdd, toRemove);
    }

    /**
     * Members pass through unchanged apart from their order, since the update step rebuilds the
     * member list from a HashSet.
     */
    public static Observable<VideoGroup> renameVideoGroup(@NonNull String id, @NonNull String name) {
        return updateVideoGroup(id, name, null, null);
    }

    /**
     * Read-modify-write: fetch the group, apply the name and member changes locally, send the
     * whole group back, then post a TextEvent with the group id. Because of cache(), resubscribing
     * reuses the single request and its result instead of repeating the update.
     */
    private static Observable<VideoGroup> updateVideoGroup(@NonNull final String id,
            @Nullable final String name, @Nullable final Set<String> idsToAdd, @Nullable final List<String> idsToRemove) {

        return ApiClients.getApi().getVideoGroup(id)
                .flatMap(new Func1<VideoGroup, Observable<VideoGroup>>() {
                    @Override public Observable<VideoGroup> call(VideoGroup videoGroup) {
                        return applyChanges(videoGroup);
                    }

                    public Observable<VideoGroup> applyChanges(VideoGroup videoGroup) {
                        VideoGroup.Builder builder = videoGroup.toBuilder();
                        if (name != null) {
                            builder.name(name);
                        }

                        // A HashSet drops duplicates and does not keep member order. Example:
                        // members [a, b], toAdd {b, c} and toRemove [a] give the set {b, c},
                        // listed in hash order.
                        Set<String> originalMembers = new HashSet<>(videoGroup.getMembers());
                        if (idsToAdd != null && idsToAdd.size() > 0) {
                            originalMembers.addAll(idsToAdd);
                        }
                        // Removals run after additions, so an id present in both toAdd and
                        // toRemove ends up removed.
                        if (idsToRemove != null && idsToRemove.size() > 0) {
                            for (String toRemove : idsToRemove) {
                                originalMembers.remove(toRemove);
                            }
                        }
                        builder.members(new ArrayList<>(originalMembers));
                        return ApiClients.getApi().updateVideoGroup(builder.build());
                    }
                })
                .doOnNext(new Action1<VideoGroup>() {
                    @Override public void call(VideoGroup videoGroup) {
                        publishChange(videoGroup);
                    }

                    // Runs only after the server returned the updated group, so listeners hear of
                    // the change once it is stored remotely.
                    public void publishChange(VideoGroup videoGroup) {
                        // Notify any clients of video changes
                        EventBus.getInstance().post(new TextEvent(id));
                    }
                })
                .cache()
                .subscribeOn(networkScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the action for one message, then publishes a TextEvent for that message id. With
     * cache(), repeat subscribers share one request and its result instead of sending the action
     * again.
     */
    public static Observable<Void> submitVideoAction(@NonNull final String messageId, @NonNull String action) {
        return ApiClients.getApi()
                .postVideoAction(messageId, action)
                .doOnNext(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        publishVideoEvent(aVoid);
                    }

                    public void publishVideoEvent(Void v) {
                        // Notify any clients of video changes
                        EventBus.getInstance().post(new TextEvent(messageId));
                    }
                })
                .cache()
                .subscribeOn(networkScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a one-entry map from the message id to the current UTC time in ISO-8601 form, then
     * posts a TextEvent for the message; it is cached and scheduled like submitVideoAction.
     */
    public static Observable<Void> updateVideoTimestamp(@NonNull final String messageId) {
        Map<String, String> updates = new HashMap<>();
        updates.put(messageId, DateTime.now(DateTimeZone.UTC).toString());

        return ApiClients.getApi()
                .updateTimestamps(updates)
                .doOnNext(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        publishVideoEvent(aVoid);
                    }

                    public void publishVideoEvent(Void v) {
                        // Notify any clients of video changes
                        EventBus.getInstance().post(new TextEvent(messageId));
                    }
                })
                .cache()
                .subscribeOn(networkScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Polls the server until a transcription for the message is ready and saves it on the message.
     * Each userId and messageId pair gets one shared observable.
     */
    public static Observable<Transcript> createTranscription(
            @NonNull final Context context,
            @NonNull final String mediaId,
            @NonNull final String userId,
            @NonNull final String messageId) {
        Logger.info("createTranscriptionWithRetriesObservable");
        final Context appContext = context.getApplicationContext();

        // The ids are joined with no separator: userId "u1" and messageId "m9" give the key
        // "u1m9".
        final String key = userId + messageId;
        // A cached entry replays its earlier outcome, including a final failure, until it is
        // evicted from the LRU.
        Observable<Transcript> existing = transcriptCache.get(key);
        if (existing != null) {
            return existing;
        } else {
            // The repository is looked up once, when createTranscription is called, not on each
            // attempt.
            final VideoRepository videoRepo = VideoRepository.getInstance(appContext);
            // The chain starts from one null item delayed five seconds, and retry resubscribes
            // from this point, so every attempt waits five seconds first. With retry(20) there are
            // at most 21 attempts, about 105 seconds of waiting before the error handler runs.
            Observable<Transcript> source = Observable.just(null)
            .delay(5, TimeUnit.SECONDS)
            .flatMap(new Func1<Object, Observable<Transcript>>() {
                @Override public Observable<Transcript> call(Object ignore) {
                    return requestTranscription(ignore);
                }

                public Observable<Transcript> requestTranscription(Object ignore) {
                    return ApiClients.getApi().createTranscription(mediaId, userId, messageId)
                            .map(new Func1<Map<String, Object>, Transcript>() {
                                @Override public Transcript call(Map<String, Object> objectMap) {
                                    // Parse out transcription details
                                    Object response = objectMap.get("response");
                                    Logger.info("Found response: {}", response);
                                    // Expects a top-level "response" map whose values are
                                    // per-provider maps. The first provider entry, in the map's
                                    // iteration order, whose status_code is "200" produces the
                                    // transcript.
                                    if (response != null && response instanceof Map) {
                                        Map<String, Object> responseMap =
                                                (Map<String, Object>) response;
                                        for (Map.Entry<String, Object> entry : responseMap
                                                .entrySet()) {
                                            Logger.info("Checking entry: {} -> {}", entry.getKey(),
                                                        entry.getValue());
                                            if (entry.getValue() instanceof Map) {
                                                Map<String, Object> providerMap =
                                                        (Map<String, Object>) entry.getValue();
                                                Object statusCode = providerMap.get("status_code");
                                                Logger.info("Checking status_code: {}", statusCode);
                                                // Only the string "200" matches; a numeric status
                                                // code does not.
                                                if ("200".equals(statusCode)) {
                                                    Object confidence =
                                                            providerMap.get("confidence");
                                                    // A missing filtered_result becomes the text "null",
                                                    // because String.valueOf prints null that way.
                                                    String text = String
                                                            .valueOf(providerMap
                                                                             .get(
                                                                                     "filtered_result"));

                                                    // Subject and keywords are nested
                                                    Object keywords =
                                                            providerMap.get("keywords");
                                                    String subjectLine = "";
                                                    String keywordsList = "";
                                                    // Keywords come from keywords.keywords_filtered; if
                                                    // either level is missing or has another type, the
                                                    // subject and keyword list stay empty.
                                                    if (keywords instanceof Map) {
                                                        Object keywordsFiltered =
                                                                ((Map<String, Object>) keywords)
                                                                        .get("keywords_filtered");
                                                        if (keywordsFiltered instanceof List) {
                                                            List<Object> keywordsFilteredList =
                                                                    (List<Object>) keywordsFiltered;
                                                            // The ';'-joined keyword list is built only when the
                                                            // first element is a string, while the subject below
                                                            // is built for any element types.
                                                            if (keywordsFilteredList.size() >
                                                                0 &&
                                                                keywordsFilteredList.get(0) instanceof String) {
                                                                // Join keywords with a ';' separator
                                                                keywordsList =
                                                                    StringUtils.joinWithSeparator(
                                                                        keywordsFilteredList, ";");
                                                            }
                                                            // Subject examples: [x] gives "x", [x, y] gives "x,
                                                            // and y", and [x, y, z] gives "x, y, and z". Every
                                                            // element but the last gets ", " appended, and the
                                                            // last gets "and " prepended.
                                                            if (keywordsFilteredList.size() == 1) {
                                                                // Subject with one keyword
                                                                subjectLine = String.valueOf(
                                                                            keywordsFilteredList
                                                                                    .get(0));
                                                            } else if (keywordsFilteredList
                                                                               .size() == 2) {
                                                                // Subject with two keywords
                                                                subjectLine =
                                                                    keywordsFilteredList.get(0) +
                                                                                    ", " +
                                                                                    "and " +
                                                                                    keywordsFilteredList
                                                                                    .get(1);
                                                            } else if (keywordsFilteredList
                                                                               .size() > 2) {
                                                                // Subject with more than 2 keywords.
                                                                // Add commas, but make
                                                                // sure there's an 'and' before the last keyword.
                                                                subjectLine = "";
                                                                for (int index = 0;
                                                                     index <
                                                                     keywordsFilteredList
                                                                     .size();
                                                                     index++) {
                                                                    if (index <
                                                                        keywordsFilteredList
                                                                        .size() - 1) {
                                                                        subjectLine +=
                                                                            keywordsFilteredList
                                                                                    .get(index) +
                                                                            ", ";
                                                                    } else {
                                                                        subjectLine += "and " +
                                                                        keywordsFilteredList.get(index);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // A confidence that is not a Number, including a
                                                    // missing one, is stored as 0.5.
                                                    return Transcript.builder()
                                                            .subject(subjectLine)
                                                            .text(text)
                                                            .status("SUCCESS")
                                                            .keywords(keywordsList)
                                                            // Transcription confidence
                                                            .confidence(
                                                                    confidence instanceof Number
                                                                    ? ((Number)confidence).floatValue()
                                                                    : 0.5f)
                                                            .build();
                                                }
                                            }
                                        }
                                    }
                                    // Reached when no provider has finished yet or the response
                                    // has an unexpected shape; the error makes retry start another
                                    // delayed attempt. Errors from the request itself are retried
                                    // the same way.
                                    throw new RuntimeException("Transcription pending. Force retry");
                                }
                            });
                }
            })
            .retry(20)   // each retry waits another 5 seconds before asking again
            .doOnNext(new Action1<Transcript>() {
                @Override public void call(Transcript transcript) {
                    onTranscript(transcript);
                }

                // Saves only when the message exists locally and has no transcript status yet, so
                // a status written elsewhere first is kept.
                public void onTranscript(Transcript transcript) {
                    // Avoid overwrite if the status was set elsewhere
                    Message message = videoRepo.findById(messageId);
                    String existingStatus = message == null ? null : message.getTranscriptStatus();
                    if (message != null && StringUtils.isNullOrBlank(existingStatus)) {
                        videoRepo.saveTranscript(messageId, transcript);
                    }
                }
            })
            .doOnError(new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                    onError(throwable);
                }

                // Runs once after every attempt has failed, storing a FAILURE transcript under the
                // same no-overwrite rule.
                public void onError(Throwable throwable) {
                    // Avoid overwrite if the status was set elsewhere
                    Message message = videoRepo.findById(messageId);
                    String existingStatus = message == null ? null : message.getTranscriptStatus();
                    if (message != null && StringUtils.isNullOrBlank(existingStatus)) {
                        Transcript transcript = Transcript.builder()
                                .status("FAILURE").build();
                        videoRepo.saveTranscript(messageId, transcript);
                    }
                }
            })
            .subscribeOn(networkScheduler).observeOn(AndroidSchedulers.mainThread())
            .cache();
            // Stored before anyone subscribes; cache() starts polling only on the first
            // subscription, and later callers share that one run.
            transcriptCache.put(key, source);
            return source;
        }
    }
}
