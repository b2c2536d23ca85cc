package com.lorrera.app.video;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.employee.EmployeeProfileDialog;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.LikeEvent;
import com.lorrera.app.events.MediaUpdatedEvent;
import com.lorrera.app.thread.ReactionsActivity;
import com.lorrera.app.thread.events.CloseEvent;
import com.lorrera.app.video.info.EmployeeEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Hosts MessageDetailLayout for one message. Reply finishes with RESULT_FIRST_USER, so the thread
 * focuses its text field; react, forward and a viewer's profile open from here, since the thread is
 * paused and not listening while this screen is shown.
 */
public class MessageDetailActivity extends BaseActivity {
    private static final String MESSAGE_ID_EXTRA = "MESSAGE_ID";

    private MessageDetailLayout detailLayout;
    private String messageId;
    private CompositeSubscription subscriptions;

    public static void start(@NonNull Activity activity, @NonNull String messageId, int requestCode) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra(MESSAGE_ID_EXTRA, messageId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.message_detail_activity;
    }

    @Override
    protected void onDataReady() {
        messageId = getIntent().getStringExtra(MESSAGE_ID_EXTRA);
        subscriptions = new CompositeSubscription();
        detailLayout = (MessageDetailLayout) findViewById(R.id.message_detail_layout);
        detailLayout.bindMessage(messageId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscriptions.add(EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<BaseEvent>(this, "EventBus") {
                    @Override
                    public void onNext(BaseEvent baseEvent) {
                        super.onNext(baseEvent);
                        if (baseEvent instanceof CloseEvent) {
                            setResult(RESULT_FIRST_USER);
                            finish();
                        } else if (baseEvent instanceof LikeEvent) {
                            ReactionsActivity.start(MessageDetailActivity.this, ((LikeEvent) baseEvent).text);
                        } else if (baseEvent instanceof MediaUpdatedEvent) {
                            VideoRecipientActivity.startForward(MessageDetailActivity.this, ((MediaUpdatedEvent) baseEvent).getItem());
                        } else if (baseEvent instanceof EmployeeEvent) {
                            new EmployeeProfileDialog(MessageDetailActivity.this, ((EmployeeEvent) baseEvent).employee).show();
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        subscriptions.clear();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReactionsActivity.REQUEST_REACTION && resultCode == RESULT_OK) {
            detailLayout.loadReactions(messageId);
        }
    }
}
