/*
 * An event carrying reply text and the MessageView it relates to. Both fields are final and marked
 * non-null.
 */
package com.lorrera.app.thread.events;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.video.views.MessageView;

public class ReplyEvent extends BaseEvent {
    @NonNull
    public final String text;

    @NonNull
    public final MessageView messageView;

    public ReplyEvent(@NonNull String text, @NonNull MessageView messageView) {
        this.text = text;
        this.messageView = messageView;
    }
}
