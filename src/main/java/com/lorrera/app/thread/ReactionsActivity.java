package com.lorrera.app.thread;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaReactionType;
import com.lorrera.app.thread.adapter.ReactionTypeAdapter;
import com.lorrera.app.thread.adapter.ReactionTypeClickListener;
import com.lorrera.app.utils.Analytics;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Reaction picker for one message. The picked type is added on the server, and the new reaction
 * goes back to the caller (request 8023, RESULT_OK) as MESSAGE_ID, TYPE and ID.
 */
public class ReactionsActivity extends BaseActivity implements ReactionTypeClickListener {
    public static final int REQUEST_REACTION = 8023;
    private static final String MESSAGE_ID_EXTRA = "MESSAGE_ID";

    private ReactionTypeAdapter adapter;
    private String messageId;
    private CompositeSubscription subscriptions;

    public static void start(@NonNull Activity activity, @NonNull String messageId) {
        Intent intent = new Intent(activity, ReactionsActivity.class);
        intent.putExtra(MESSAGE_ID_EXTRA, messageId);
        activity.startActivityForResult(intent, REQUEST_REACTION);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.reactions_activity;
    }

    @Override
    protected void onDataReady() {
        messageId = getIntent().getStringExtra(MESSAGE_ID_EXTRA);
        subscriptions = new CompositeSubscription();
        adapter = new ReactionTypeAdapter(this);
        adapter.setListener(this);
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        subscriptions.add(ApiClients.supplier().fetchReactionTypes()
                .subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<List<MediaReactionType>>(this, "reaction types") {
                    @Override
                    public void onNext(List<MediaReactionType> reactionTypes) {
                        super.onNext(reactionTypes);
                        adapter.setReactionTypes(reactionTypes);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void onReactionTypeSelected(MediaReactionType reactionType) {
        Message message = VideoRepository.getInstance(this).findById(messageId);
        if (message != null) {
            Analytics.likeMedia(this, message);
        }
        subscriptions.add(ApiClients.supplier().addReaction(messageId, reactionType.type())
                .subscribeOn(RemoteRepository.serialScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<MediaReaction>(this, "add reaction") {
                    @Override
                    public void onNext(MediaReaction reaction) {
                        super.onNext(reaction);
                        Intent result = new Intent();
                        result.putExtra(MESSAGE_ID_EXTRA, messageId);
                        result.putExtra("TYPE", reaction.type());
                        result.putExtra("ID", reaction.id());
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.warn("Failed to add reaction {} to {}", reactionType.type(), messageId, throwable);
                    }
                }));
    }
}
