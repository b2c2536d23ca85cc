/*
 * Carries a Message passed as non-null, held in a public final field for subscribers.
 */
package com.lorrera.app.video.notices;

import android.support.annotation.NonNull;

import com.lorrera.app.bucket.Message;
import com.lorrera.app.events.BaseEvent;

public class ProfileNotice extends BaseEvent {
    public final Message message;

    public ProfileNotice(@NonNull Message message2) {
        this.message = message2;
    }
}
