/*
 * Shows the reactions on one message as a grid in a RecyclerView and keeps them current.
 * setMessage subscribes to the shared event bus, schedules a delayed load that goes through two
 * static per-message LRU caches, and fetches reaction types once into a static list that all
 * instances share. Loaded maps from reaction type to reactions go through showReactions, which
 * draws nothing until the types are known. Cell clicks add or remove the user's reaction through
 * the API and patch the map. All subscriptions live in one CompositeSubscription that detaching
 * ends and attaching replaces.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.CachedObservable;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.LikeEvent;
import com.lorrera.app.events.LikesChangedEvent;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaReactionType;
import com.lorrera.app.models.User;
import com.lorrera.app.thread.events.ReactionEvent;
import com.lorrera.app.thread.adapter.ReactionAdapter;
import com.lorrera.app.thread.adapter.ReactionListener;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ReactionsView extends LinearLayout implements ReactionListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * onDetachedFromWindow ends this composite, and an ended CompositeSubscription unsubscribes
     * whatever is added to it at once, which is why onAttachedToWindow puts in a new one.
     */
    @NonNull
    private CompositeSubscription subscriptions = new CompositeSubscription();
    @NonNull
    private String messageId = "";
    /**
     * Current map from reaction type to reactions. showReactions sets it and a new message nulls
     * it, while the add and remove handlers change its lists in place.
     */
    private Map<String, List<MediaReaction>> reactions;
    private ReactionAdapter adapter;
    @Nullable
    private Message message;

    /**
     * Both caches are static and hold up to five message ids, so views showing the same message
     * share entries. resultCache keeps the fetch chain and observableCache keeps the Observable
     * built on it; code that wants fresh data removes the id from both.
     */
    private static final int MAX_CACHE_SIZE = 5;
    private static final LruCache<String, Observable<Map<String, List<MediaReaction>>>> observableCache
            = new LruCache<>(MAX_CACHE_SIZE);
    private static final LruCache<String, CachedObservable<Map<String, List<MediaReaction>>>> resultCache
            = new LruCache<>(MAX_CACHE_SIZE);

    private Subscription loadSubscription;
    /**
     * Held apart from the composite so setMessage can tell whether a detach ended it and a new one
     * is needed.
     */
    private Subscription busSubscription;
    /**
     * Shared by every instance and empty until a fetch succeeds; showReactions draws nothing while
     * it is empty.
     */
    static List<MediaReactionType> reactionTypes = new ArrayList<>();

    public ReactionsView(Context context) {
        this(context, null);
    }

    public ReactionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReactionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.reactions_view, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscriptions = new CompositeSubscription();

        // we may already have set a message before we were attached
        if (message != null) {
            // With the same id, setMessage restores the bus subscription the detach ended and
            // reloads, without blanking the view.
            setMessage(message);
        }
    }

    /**
     * Fetches the reaction types on the network scheduler and stores them on the main thread
     * through setReactionTypes. A failure is only logged and leaves the list empty, so the next
     * setMessage for a different message fetches again.
     */
    private void getReactionsTypes() {
        subscriptions.add(ApiClients.supplier().fetchReactionTypes()
                .subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MediaReactionType>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("!");
                    }

                    @Override
                    public void onNext(List<MediaReactionType> mediaReactionTypes) {
                        handleReactionTypes(mediaReactionTypes);
                    }

                    public void handleReactionTypes(List<MediaReactionType> mediaReactionTypes) {
                        setReactionTypes(mediaReactionTypes);
                    }
                }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
        subscriptions.clear();
    }

    /**
     * The same id triggers a reload and restores the bus subscription if it was dropped. A new id
     * blanks the view, replaces the bus subscription and starts a load.
     */
    public void setMessage(@NonNull Message message) {
        if (message.getId().equals(messageId)){
            // A detach leaves the old subscription ended, so a new one is made; a live one is kept
            // so that events are not handled twice.
            if (busSubscription == null || busSubscription.isUnsubscribed()) {
                busSubscription = EventBus.getInstance().getObservable().subscribe(new EventBusSubscriber(this));
                subscriptions.add(busSubscription);
            }
            loadReactions(messageId);
            return;
        }
        this.message = message;
        // Drops the previous message's reactions; once the types are known, this draws an empty
        // grid until the new load arrives.
        if (messageId != null && !messageId.equals(message.getId())) {
            reactions = null;
            showReactions(Collections.emptyMap());
        }
        messageId = message.getId();
        // Ends the old bus subscription, the pending load and any add or remove calls still in
        // flight, so their results cannot change this message's map.
        subscriptions.clear();
        busSubscription = EventBus.getInstance().getObservable().subscribe(new EventBusSubscriber(this));
        subscriptions.add(busSubscription);
        loadReactions(messageId);
        // Fetched only while the shared list is empty, so once any instance has stored a non-empty
        // list, no view fetches again.
        if (getReactionTypes().size() == 0) {
            getReactionsTypes();
        }
    }

    @Override
    public void onReactionClicked(String reaction, boolean isActive) {
        if (isActive) {
            addReaction(reaction);
        } else {
            removeReaction(reaction);
        }
    }

    @Override
    public void onAddReactionClicked() {
        // Posts a LikeEvent for the message on the bus and drops both cache entries, so the next
        // load for this id builds a new fetch instead of reusing the cached one.
        EventBus.getInstance().post(new LikeEvent(message.getId()));
        ReactionsView.resultCache.remove(message.getId());
        ReactionsView.observableCache.remove(message.getId());
    }

    /**
     * On success the new reaction is appended to the list held for reactionType, or a new list is
     * started for it, then the view redraws.
     */
    private void addReaction(String reactionType) {

        if (message != null) {
            Analytics.likeMedia(getContext(), message);
        }
        subscriptions.add(ApiClients.supplier().addReaction(messageId, reactionType)
                .subscribeOn(RemoteRepository.serialScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new LoggingSubscriber<MediaReaction>(this, "add reaction") {
                    @Override
                    public void onNext(MediaReaction reaction) {
                        handleAdded(reaction);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    public void handleAdded(MediaReaction reaction) {
                        super.onNext(reaction);
                        // reactions is read when the response arrives and may still be null before
                        // the first load. An existing list grows in place and the same map goes to
                        // showReactions, whose equal hash only refreshes the adapter: {like:[a]}
                        // plus b becomes {like:[a,b]}. Otherwise a copied map gains a one-item
                        // list and normally hashes differently, so the adapter is rebuilt.
                        List<MediaReaction> reactionList = reactions == null ? null : reactions.get(reactionType);
                        if (reactionList != null) {
                            reactionList.add(reaction);
                            showReactions(reactions);
                        } else {
                            Map<String, List<MediaReaction>> newReactions = new HashMap<>();
                            if (reactions != null) {
                                newReactions.putAll(reactions);
                            }
                            List<MediaReaction> added = new ArrayList<>();
                            added.add(reaction);
                            newReactions.put(reactionType, added);
                            showReactions(newReactions);
                        }
                    }
                }));
    }

    /**
     * Sends the request only when a user is saved, since the user's id picks which reaction to
     * drop. On success the first reaction of reactionType whose contactId matches is removed, and
     * a type left empty is dropped: {like:[x, me]} becomes {like:[x]}, and {like:[me]} becomes {}.
     * Relies on reactions holding a list for reactionType at that point.
     */
    private void removeReaction(String reactionType) {
        User user = PreferenceUtils.getSavedUser(getContext());
        if (user != null) {
            final String userId = user.getId();
            subscriptions.add(ApiClients.supplier().removeReaction(messageId, reactionType)
                    .subscribeOn(RemoteRepository.serialScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .cache()
                    .subscribe(new LoggingSubscriber<Void>(this, "remove reaction") {
                        @Override
                        public void onNext(Void aVoid) {
                            handleRemoved(aVoid);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                        }

                        public void handleRemoved(Void aVoid) {
                            super.onNext(aVoid);
                            List<MediaReaction> reactionList = reactions.get(reactionType);
                            for (int i = 0; i < reactionList.size(); i++) {
                                if (reactionList.get(i).contactId().equals(userId)) {
                                    reactionList.remove(i);
                                    break;
                                }
                            }
                            if (reactionList.size() == 0) {
                                reactions.remove(reactionType);
                            }
                            showReactions(reactions);
                        }
                    }));
        }
    }

    /**
     * Replaces the list shared by every instance, then redraws this view with the new types if it
     * already shows a map.
     */
    private void setReactionTypes(List<MediaReactionType> mediaReactionTypes) {
        reactionTypes = mediaReactionTypes;
        if (reactions != null) {
            showReactions(reactions);
        }
    }

    private List<MediaReactionType> getReactionTypes() {
        return reactionTypes;
    }

    /**
     * While the types are unknown, it neither draws nor stores the map, so that map is dropped and
     * only a later load shows one. If an adapter exists and the new map's hashCode equals the
     * current one's (the same map patched in place, or a reload with equal content), the adapter
     * is refreshed. Otherwise the map is stored and a new adapter and grid are built.
     */
    private void showReactions(Map<String, List<MediaReaction>> mediaReactions) {
        if (getReactionTypes().size() == 0) {
            return;
        }
        if (adapter != null && reactions != null && reactions.hashCode() == mediaReactions.hashCode()) {
            adapter.updateReactions(reactions, getReactionTypes());
        } else {
            reactions = mediaReactions;

            adapter = new ReactionAdapter(getContext());
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            adapter.updateReactions(reactions, getReactionTypes());
            // Fits as many 48dp cells plus 5dp spacing as the width allows and puts the remainder
            // in right padding. Example: at 3 pixels per dp one step is 159px, so 1080px gives 6
            // columns and padding of 1080 - (954 - 15) = 141px. A width of 0 means the recycler is
            // not laid out yet, and then no layout manager or padding is set.
            int width = recyclerView.getWidth();
            if (width != 0) {
                int pixels = DisplayUtils.dpToPx(getContext(), 48);
                int itemSpacing = DisplayUtils.dpToPx(getContext(), 5);
                int columns = width / (pixels + itemSpacing);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
                recyclerView.setPadding(0, 0, width - (((pixels + itemSpacing) * columns) - itemSpacing), 0);
            }
        }
    }

    /**
     * Cancels any pending load, then waits 400ms before fetching, so repeated calls within that
     * time make one request. The fetch uses the view's messageId as read when the delay ends, not
     * the argument, and the map is drawn on the main thread. The load is also added to the
     * composite, so a detach or a new message cancels it.
     */
    private void loadReactions(@NonNull String messageId) {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = Observable.just(this).delay(400, TimeUnit.MILLISECONDS).flatMap(new Func1<Object, Observable<Map<String, List<MediaReaction>>>>() {
            @Override
            public Observable<Map<String, List<MediaReaction>>> call(Object o) {
                return toReactions(((ReactionsView) o));
            }

            public Observable<Map<String, List<MediaReaction>>> toReactions(ReactionsView view) {
                 return getReactionsObservable(view.messageId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe((new LoggingSubscriber<Map<String, List<MediaReaction>>>(this, "get reactions") {
                    @Override
                    public void onNext(Map<String, List<MediaReaction>> mediaReactionList) {
                        handleReactions(mediaReactionList);
                    }

                    public void handleReactions(Map<String, List<MediaReaction>> mediaReactions) {
                        super.onNext(mediaReactions);
                        showReactions(mediaReactions);
                    }
                }));
        subscriptions.add(loadSubscription);
    }

    /**
     * Returns the cached Observable for id and builds whatever is missing. A new fetch turns any
     * error into an empty list, so subscribers get an empty map rather than an error, and the
     * fetch is wrapped in a CachedObservable kept in resultCache. The two caches are checked
     * separately, so an Observable is rebuilt only when its own entry is gone.
     */
    public static Observable<Map<String, List<MediaReaction>>> getReactionsObservable(@NonNull String id) {
        CachedObservable<Map<String, List<MediaReaction>>> observable = resultCache.get(id);
        if (observable == null) {
            Observable<List<MediaReaction>> result = ApiClients.supplier().fetchReactions(id)
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, List<MediaReaction>>() {
                        @Override
                        public List<MediaReaction> call(Throwable throwable) {
                            return Collections.emptyList();
                        }
                    });
            Observable<Map<String, List<MediaReaction>>> map = result.map(new Func1<List<MediaReaction>, Map<String, List<MediaReaction>>>() {
                @Override
                public Map<String, List<MediaReaction>> call(List<MediaReaction> mediaReactions) {
                    return toMap(mediaReactions);
                }

                // Groups reactions by type() and keeps the response order within each group: [like
                // a, love b, like c] gives {like:[a, c], love:[b]}, and an empty list gives an
                // empty map.
                public Map<String, List<MediaReaction>> toMap(List<MediaReaction> mediaReactions) {
                    Map<String, List<MediaReaction>> map = new HashMap<>();
                    for (MediaReaction mediaReaction : mediaReactions) {
                        if (map.get(mediaReaction.type()) == null) {
                            ArrayList<MediaReaction> reactionsForThisType = new ArrayList<>();
                            reactionsForThisType.add(mediaReaction);
                            map.put(mediaReaction.type(), reactionsForThisType);
                        } else {
                            map.get(mediaReaction.type()).add(mediaReaction);
                        }
                    }
                    return map;
                }
            });
            observable = new CachedObservable<>(map);
            resultCache.put(id, observable);
        }

        Observable<Map<String, List<MediaReaction>>> listObservable = observableCache.get(id);
        if (listObservable == null) {
            listObservable = Observable.create(observable);
            observableCache.put(id, listObservable);
        }
        return listObservable;
    }

    /**
     * Inner class, so it reads and changes this view's messageId and reactions; only events for
     * the message now shown cause any work.
     */
    class EventBusSubscriber extends LoggingSubscriber<BaseEvent> {
        EventBusSubscriber(Object source) {
            super(source, "EventBus");
        }

        @Override
        public void onNext(BaseEvent baseEvent) {
            handleEvent(baseEvent);
        }

        public void handleEvent(BaseEvent baseEvent) {
            super.onNext(baseEvent);
            if (baseEvent instanceof LikesChangedEvent) {
                LikesChangedEvent event = (LikesChangedEvent) baseEvent;
                if (messageId.equals(event.message)) {
                    // Both cache entries go, so the reload fetches the changed likes.
                    ReactionsView.resultCache.remove(messageId);
                    ReactionsView.observableCache.remove(messageId);
                    loadReactions(messageId);
                }

            } else if (baseEvent instanceof ReactionEvent) {
                String id = ((ReactionEvent) baseEvent).getComment();
                if (messageId != null && messageId.equals(id)) {
                    MediaReaction reaction = ((ReactionEvent) baseEvent).getReaction();
                    if (reaction != null) {
                        // Also works before reactions have loaded. Only the map is copied; its
                        // lists are the current ones.
                        Map<String, List<MediaReaction>> newReactions = new HashMap<>();
                        if (reactions != null) {
                            newReactions.putAll(reactions);
                        }
                        List<MediaReaction> reactionsForMessage = newReactions.get(reaction.type());
                        if (reactionsForMessage != null) {
                            reactionsForMessage.add(reaction);
                        } else {
                            newReactions.put(reaction.type(), new ArrayList<>(Arrays.asList(reaction)));
                        }
                        showReactions(newReactions);
                    }

                    // Runs even when the event carries no reaction, so the load after the delay
                    // fetches the server's state for this message.
                    ReactionsView.resultCache.remove(messageId);
                    ReactionsView.observableCache.remove(messageId);
                    loadReactions(messageId);
                }
            }
        }
    }
}
