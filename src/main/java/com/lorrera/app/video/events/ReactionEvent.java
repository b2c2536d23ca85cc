/*
 * Carries an immutable Message under the field name reactionType, returned as is by
 * getReactionType.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.bucket.Message;
import com.lorrera.app.events.BaseEvent;

public class ReactionEvent extends BaseEvent {
    private final Message reactionType;

    public ReactionEvent(Message reactionType2) {
        reactionType = reactionType2;
    }

    public Message getReactionType() {
        return reactionType;
    }
}
