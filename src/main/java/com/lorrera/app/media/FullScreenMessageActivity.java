/*
 * Shows one stored message full screen. start puts a message id into the launching intent. Each
 * time the activity becomes visible, onStart reads that id back, looks the message up in
 * VideoRepository and hands it to the bound ZoomedViewLayout as a video or an image. The layout
 * view is attached by ButterKnife in onCreate, so it can be used only after setContentView and
 * bind have run.
 */
package com.lorrera.app.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.thread.ZoomedViewLayout;
import com.lorrera.app.video.views.MessageView;

import rx.subscriptions.CompositeSubscription;

public class FullScreenMessageActivity extends StatusBarActivity {

    public static final String MESSAGE_ID_EXTRA = "MESSAGE_ID";

    @BindView(R.id.zoomed_view_layout) ZoomedViewLayout zoomedViewLayout;

    private CompositeSubscription subscriptions;

    /**
     * Callers pass an id that VideoRepository can resolve, because onStart reads the found
     * message's type directly.
     */
    public static void start(@NonNull String messageId, @NonNull Activity activity) {
        Intent intent = new Intent(activity, FullScreenMessageActivity.class);
        intent.putExtra(MESSAGE_ID_EXTRA, messageId);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_message_activity);

        // Binding has to follow setContentView so that R.id.zoomed_view_layout exists in the
        // inflated hierarchy.
        ButterKnife.bind(this);

        subscriptions = new CompositeSubscription();
    }

    /**
     * Runs on every return to the foreground, so the message is looked up again and the layout is
     * refilled each time, not only on first creation.
     */
    @Override protected void onStart() {
        super.onStart();

        String messageId = getIntent().getStringExtra(MESSAGE_ID_EXTRA);
        Message message = VideoRepository.getInstance(this).findById(messageId);

        zoomedViewLayout.prepareFullscreen();
        // The type label comes from isVideo: "VIDEO" for video messages and "IMAGE" for everything
        // else.
        zoomedViewLayout.showMessage(messageId, message.isVideo() ? "VIDEO" : "IMAGE");
        MessageView messageView = zoomedViewLayout.getMessageView();
        messageView.setMessage(message);
        zoomedViewLayout.openMessage(messageView);
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void finishAffinity() {
        super.finishAffinity();
    }

    @Override public void finish() {
        super.finish();
    }
}
