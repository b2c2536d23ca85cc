package com.lorrera.app.events;

import com.lorrera.app.models.MediaRecipientSpec;

/**
 * Sets the recipients that the next captured media goes to; stored as given.
 */
public class RecipientsEvent extends BaseEvent {
    public final MediaRecipientSpec recipient;

    public RecipientsEvent(MediaRecipientSpec recipient) {
        this.recipient = recipient;
    }
}
