/*
 * Shows a like icon and count for one message and toggles the current user's like on tap. setItem
 * records the message id, subscribes to the app event bus and loads reactions through fetchLikes,
 * whose static LRU caches let all buttons share one cached request per message. A tap changes the
 * liker set and the view at once, then sends the add or remove request. Either outcome invalidates
 * the cache and posts a LikesChangedEvent, and every attached button showing that id then reloads.
 * Subscriptions live in a CompositeSubscription that is rebuilt on attach and unsubscribed on
 * detach.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.CachedObservable;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.LikesChangedEvent;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class LikeButton extends LinearLayout implements View.OnClickListener {
    /**
     * Both caches are static, so all instances share them; they keep at most five message ids and
     * drop the least recently used entry beyond that.
     */
    private static final int CACHE_SIZE = 5;
    private static final LruCache<String, Observable<Pair<Set<String>, Integer>>> observableCache =
            new LruCache<>(CACHE_SIZE);
    /**
     * Holds the CachedObservable per message id, while observableCache holds the Observable
     * wrapping that same subject; fetchLikes keeps the two paired.
     */
    private static final LruCache<String, CachedObservable<Pair<Set<String>, Integer>>> subjectCache =
            new LruCache<>(CACHE_SIZE);

    @BindView(R.id.image) ImageView imageView;
    @BindView(R.id.text) CustomFontTextView textView;

    @DrawableRes final private int offIconRes;
    /**
     * Contact ids of users who liked the current message; a load replaces it wholesale and a tap
     * edits it in place.
     */
    @NonNull final private Set<String> likerIds = new HashSet<>();
    /**
     * Stays empty until setItem runs, and onClick ignores taps while it is blank.
     */
    @NonNull private String itemId = "";
    /**
     * Number of LIKE reactions that carry no contact id, as counted by fetchLikes.
     */
    private int likeCount;
    @Nullable private Message item;
    @Nullable private OnLikesChangedListener listener;
    @NonNull private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The current likes load, tracked on its own so a reload can cancel it before starting
     * another.
     */
    private Subscription likesSubscription;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
        setOnClickListener(this);

        LayoutInflater.from(context).inflate(R.layout.like_button, this, true);
        ButterKnife.bind(this);

        // Each index reads the attribute at that position of R.styleable.LikeButton, falling back
        // to the shown default when it is unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LikeButton);
        offIconRes = a.getResourceId(
                0,
                R.drawable.ic_video_like_off);
        int textColor = a.getColor(
                1,
                Color.BLACK);
        float textSize = a.getDimension(
                3,
                DisplayUtils.dpToPx(context, 14));
        int textFontRes = a.getResourceId(
                2,
                R.string.font_medium);
        a.recycle();

        // getDimension already returns pixels, and the 14dp fallback is converted by dpToPx, so
        // the size is set in PX units to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setCustomFont(textFontRes);

    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow unsubscribed the previous set, and an unsubscribed
        // CompositeSubscription at once unsubscribes anything added later, so a fresh set is
        // needed before resubscribing.
        subscriptions = new CompositeSubscription();

        if (item != null) {
            // clear the id so setItem resubscribes on the fresh subscription set
            itemId = "";
            setItem(item);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
    }

    public void setItem(@NonNull Message item) {
        // The same id means the bus listener and the load are already in place, so nothing is
        // redone.
        if (item.getId().equals(itemId)) return;

        this.item = item;
        itemId = item.getId();

        // Unlike unsubscribe, clear drops the old bus listener and likes load but leaves the set
        // usable for the new ones.
        subscriptions.clear();
        subscriptions.add(EventBus.getInstance().getObservable().subscribe(new EventBusListener(this)));
        loadLikes(itemId);
    }

    private void loadLikes(@NonNull String messageId) {
        // Cancelling the earlier load keeps a late result for a previous id from overwriting the
        // fields.
        if (likesSubscription != null) {
            likesSubscription.unsubscribe();
        }

        likesSubscription = fetchLikes(messageId)
                .subscribe(new LoggingSubscriber<Pair<Set<String>, Integer>>(this, "get likes") {
                    @Override public void onNext(Pair<Set<String>, Integer> result) {
                        super.onNext(result);
                        // Server data replaces the local state, including any optimistic change
                        // made in onClick.
                        likerIds.clear();
                        likerIds.addAll(result.first);
                        likeCount = result.second;
                        updateView();
                    }
                });
        subscriptions.add(likesSubscription);
    }

    private void addLike(String messageId) {
        // Analytics fires only when an item has been set; the request goes ahead either way.
        if (item != null) {
            Analytics.likeMedia(getContext(), item);
        }
        // With cache the request runs once even if it is resubscribed. Success and failure both
        // end in notifyLikesChanged, so this button reloads and the server's state replaces the
        // optimistic one either way.
        subscriptions.add(ApiClients.getInstance().addReaction(messageId, "LIKE")
                .subscribeOn(RemoteRepository.serialScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new LoggingSubscriber<MediaReaction>(this, "add like") {
                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        notifyLikesChanged();
                    }

                    @Override public void onNext(MediaReaction result) {
                        super.onNext(result);
                        notifyLikesChanged();
                    }
                }));
    }

    private void notifyLikesChanged() {
        // Invalidate first, so the reload that the event below triggers fetches fresh reactions
        // rather than the cached result.
        invalidateCache(itemId);
        EventBus.getInstance().post(new LikesChangedEvent(itemId, likerIds));
    }

    /**
     * Mirrors addLike without analytics; it uses a plain Subscriber, so errors are logged here.
     */
    private void removeLike(String messageId) {
        subscriptions.add(ApiClients.getInstance().removeReaction(messageId, "LIKE")
                .subscribeOn(RemoteRepository.serialScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new Subscriber<Void>() {
                    @Override public void onCompleted() {}

                    @Override public void onError(Throwable e) {
                        Logger.error("Failed to remove like", e);
                        notifyLikesChanged();
                    }

                    @Override public void onNext(Void aVoid) {
                        notifyLikesChanged();
                    }
                }));
    }

    @Override public void onClick(View v) {
        if (StringUtils.isNullOrBlank(itemId)) return;

        String currentUserId = PreferenceUtils.getCurrentUserId(getContext());
        // Optimistic update: the set and the view change before the request answers, and the
        // listener sees the new set at once.
        if (isLiked()) {
            likerIds.remove(currentUserId);
            removeLike(itemId);
        } else {
            likerIds.add(currentUserId);
            addLike(itemId);
        }
        updateView();
        if (listener != null) {
            listener.onLikesChanged(likerIds, likeCount);
        }
    }

    public boolean isLiked() {
        String currentUserId = PreferenceUtils.getCurrentUserId(getContext());
        return likerIds.contains(currentUserId);
    }

    /**
     * An empty liker set shows no text. Otherwise the number adds named likers to likeCount, e.g.
     * 2 contact ids plus 3 likes without an id shows 5.
     */
    private void updateView() {
        if (likerIds.isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(String.valueOf(likerIds.size() + likeCount));
        }

        @DrawableRes final int iconRes = isLiked() ? R.drawable.ic_video_like_on : offIconRes;
        imageView.setImageResource(iconRes);
    }

    public void setListener(@Nullable OnLikesChangedListener l) {
        listener = l;
    }

    /**
     * Returns the shared stream of (liker contact ids, count of likes without a contact id) for a
     * message. On a cache miss it builds a new CachedObservable over getReactions, observed on the
     * main thread. Any error there becomes an empty list, which maps to (empty set, 0).
     */
    public static Observable<Pair<Set<String>, Integer>> fetchLikes(@NonNull String messageId) {
        CachedObservable<Pair<Set<String>, Integer>> subject = subjectCache.get(messageId);
        if (subject == null) {
            subject = new CachedObservable<>(ApiClients.getInstance().getReactions(messageId)
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, List<MediaReaction>>() {
                        @Override public List<MediaReaction> call(Throwable throwable) {
                            return Collections.emptyList();
                        }
                    })
                    .map(new Func1<List<MediaReaction>, Pair<Set<String>, Integer>>() {
                        // Only LIKE reactions count, e.g. a LIKE by a, a LIKE with a null contact,
                        // a LIKE by b and one reaction of another type give ({a, b}, 1).
                        @Override public Pair<Set<String>, Integer> call(List<MediaReaction> reactions) {
                            Set<String> likers = new HashSet<>();
                            int likeCount = 0;
                            for (MediaReaction reaction : reactions) {
                                if (!reaction.type().equals("LIKE")) continue;
                                if (reaction.contactId() == null) {
                                    likeCount++;
                                } else {
                                    likers.add(reaction.contactId());
                                }
                            }
                            return new Pair<>(likers, likeCount);
                        }
                    }));
            subjectCache.put(messageId, subject);
            // Any old wrapper for this id wrapped an evicted subject, so it is dropped and rebuilt
            // around the new one.
            observableCache.remove(messageId);
        }

        Observable<Pair<Set<String>, Integer>> observable = observableCache.get(messageId);
        if (observable == null) {
            // Observable.create takes the CachedObservable as the subscribe function, so each
            // subscriber is served by the cached subject.
            observable = Observable.create(subject);
            observableCache.put(messageId, observable);
        }

        return observable;
    }

    /**
     * Does nothing when the subject has been evicted, since the next fetchLikes builds a new one
     * anyway.
     */
    public static void invalidateCache(@NonNull String messageId) {
        CachedObservable<Pair<Set<String>, Integer>> subject = subjectCache.get(messageId);
        if (subject != null) {
            subject.invalidate();
        }
    }

    public interface OnLikesChangedListener {
        void onLikesChanged(Set<String> likers, int likeCount);
    }

    /**
     * An inner class, so it reads the owning button's current itemId each time an event arrives.
     */
    class EventBusListener extends LoggingSubscriber<BaseEvent> {
        EventBusListener(Object object) {
            super(object, "EventBus");
        }

        @Override public void onNext(BaseEvent result) {
            handleEvent(result);
        }

        void handleEvent(BaseEvent event) {
            // super.onNext does the logging; only a LikesChangedEvent for this button's own id
            // triggers a reload.
            super.onNext(event);
            if (event instanceof LikesChangedEvent) {
                final LikesChangedEvent e = (LikesChangedEvent) event;
                if (itemId.equals(e.message)) loadLikes(itemId);
            }
        }
    }
}
