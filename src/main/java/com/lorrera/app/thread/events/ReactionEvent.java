/*
 * An event carrying a MediaReaction and a comment string. Both are set once in the constructor and
 * only read afterwards through the getters.
 */
package com.lorrera.app.thread.events;

import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.MediaReaction;

public class ReactionEvent extends BaseEvent {
    private MediaReaction reaction;
    private String comment;

    public MediaReaction getReaction() {
        return reaction;
    }

    public String getComment() {
        return comment;
    }

    public ReactionEvent(MediaReaction reaction, String comment) {
        this.reaction = reaction;
        this.comment = comment;
    }
}
