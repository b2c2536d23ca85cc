/*
 * Base screen for choosing the recipients of an image, video or text message. When data is ready
 * it reads the message type from the intent and attaches a recipient adapter to a vertical list
 * whose view id subclasses supply. While resumed it listens on the app event bus. A recipient
 * selection goes to the adapter, then to the add and remove hooks, and then triggers a full
 * redraw. Subclasses also get streams of the cached directory and of stored buckets.
 */
package com.lorrera.app.video;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.events.ShareSheetEvent;
import com.lorrera.app.video.recipient.VideoRecipientAdapter;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Abstract activity that loads a Directory and lists the possible recipients
 */
public abstract class RecipientSelectionActivity extends BaseActivity {

    /**
     * Types of message, passed in through the intent
     */
    public enum MessageType {
        IMAGE,
        VIDEO,
        TEXT
    }

    /**
     * The analytics media type of a message type: VIDEO for videos, PICTURE for the rest.
     */
    public static MessagingEvent.MediaType mediaTypeOf(MessageType messageType) {
        return messageType == MessageType.VIDEO ? MessagingEvent.MediaType.VIDEO : MessagingEvent.MediaType.PICTURE;
    }

    /**
     * Intent extra holding the name of the MessageType
     */
    protected static final String INTENT_MESSAGE_TYPE = "intent_message_type";

    /**
     * Stays null when the intent carries no message type extra.
     */
    protected MessageType messageType;
    /**
     * Must exist before any RecipientSelectedEvent is handled, because the bus handler calls it
     * directly.
     */
    protected VideoRecipientAdapter recipientAdapter;
    /**
     * Live only between onResume and onPause, and null otherwise.
     */
    private Subscription busSubscription;


    @Override
    protected void onDataReady() {
        // New the adapter and set-up the recycler view
        if (this.getIntent().hasExtra(INTENT_MESSAGE_TYPE)) {
            // valueOf needs the exact constant name, such as "VIDEO"; any other string throws
            // IllegalArgumentException.
            this.messageType = MessageType.valueOf(this.getIntent().getStringExtra(INTENT_MESSAGE_TYPE));
        }
        this.recipientAdapter = new VideoRecipientAdapter(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(getRecyclerViewId());
        recyclerView.setAdapter(recipientAdapter);
        // Turning off change animations on the next statement keeps the whole-list redraw after
        // each selection from cross-fading every row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) (recyclerView.getItemAnimator()))
                .setSupportsChangeAnimations(false);
    }

    /**
     * Cached Directory; on error falls back to the memory cache or an empty Directory
     */
    protected Observable<Directory> getDirectoryObservable() {
        // Each call builds a new chain. cache() makes later subscribers to the same returned
        // instance share one load instead of starting another.
        return SimpleCache.createCachingObservable(
                SimpleCache.getBaseDir(getApplicationContext()),
                Directory.class,
                RemoteRepository.loadDirectory(getApplicationContext()), false)
                .cache()
                .subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, Directory>() {
                    @Override
                    public Directory call(Throwable throwable) {
                        // This runs after observeOn, so the fallback is also emitted on the main
                        // thread. Subscribers never see the error: they get the in-memory copy if
                        // one exists, or else an empty Directory.
                        Directory directory = SimpleCache.getFromMemCache(Directory.class);
                        return directory == null ? new Directory() : directory;
                    }
                });
    }


    protected Observable<List<Bucket>> getBucketsObservable() {
        return BucketTable.getInstance(this).observeBuckets();
    }

    /**
     * No-op hook for subclasses, called on each selection event after the adapter has updated; it
     * receives the adapter's selected employee ids.
     */
    protected void onRecipientsAdded(Collection<String> addedIds) {
    }

    /**
     * No-op hook that receives the adapter's selected group ids on each selection event.
     */
    protected void onRecipientsRemoved(Collection<String> removedIds) {
    }

    /**
     * Id of the RecyclerView that lists the recipients
     */
    protected abstract int getRecyclerViewId();

    @Override
    protected void onPause() {
        super.onPause();

        // Assumes onResume ran first. Unsubscribing stops events while paused, and the null marks
        // that no subscription is live.
        busSubscription.unsubscribe();
        busSubscription = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause means bus events are handled only while
        // the screen is in the foreground.
        busSubscription = EventBus.getInstance().getObservable()
                .subscribe(new LoggingSubscriber(this, "EventBus") {
                    @Override
                    public void onNext(Object o) {
                        // Every bus object is cast to BaseEvent, so anything else would throw
                        // ClassCastException here.
                        handleEvent((BaseEvent) o);
                    }

                    public void handleEvent(BaseEvent event) {
                        // The LoggingSubscriber base sees each event before the type checks.
                        super.onNext(event);

                        // Share sheet events are only logged, and event types other than these two
                        // are ignored.
                        if (event instanceof ShareSheetEvent) {
                            Logger.info("Opening share sheet");
                        } else if (event instanceof RecipientSelectedEvent) {
                            // The adapter takes the event first so the selected-id getters reflect
                            // it. The hooks run next, and the list is redrawn last.
                            recipientAdapter.onRecipientSelected((RecipientSelectedEvent) event);
                            onRecipientsRemoved(recipientAdapter.getSelectedGroupIds());
                            onRecipientsAdded(recipientAdapter.getSelectedEmployeeIds());
                            recipientAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
