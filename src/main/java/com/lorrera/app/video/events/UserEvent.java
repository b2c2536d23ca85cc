/*
 * Carries a SyncUser that may be null, so subscribers must check getUser before use.
 */
package com.lorrera.app.video.events;

import android.support.annotation.Nullable;

import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.SyncUser;

public class UserEvent extends BaseEvent {
    @Nullable
    private SyncUser user;

    public UserEvent(@Nullable SyncUser user2) {
        user = user2;
    }

    @Nullable
    public SyncUser getUser() {
        return user;
    }
}
