/*
 * Carries a public, final Message reference, set once at construction and not null-checked.
 */
package com.lorrera.app.video.notices;

import com.lorrera.app.bucket.Message;
import com.lorrera.app.events.BaseEvent;

public class ActionNotice extends BaseEvent {
    public final Message message;

    public ActionNotice(Message message2) {
        this.message = message2;
    }
}
