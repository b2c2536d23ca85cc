/*
 * Carries one link string, marked non-null and held in a final field.
 */
package com.lorrera.app.video.notices;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;

public class LinkNotice extends BaseEvent {
    @NonNull
    public final String link;

    public LinkNotice(@NonNull String link2) {
        this.link = link2;
    }
}
