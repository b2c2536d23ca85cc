/*
 * Carries one video string marked non-null, exposed as a public final field.
 */
package com.lorrera.app.video.notices;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;

public class VideoNotice extends BaseEvent {
    @NonNull
    public final String video;

    public VideoNotice(@NonNull String video2) {
        this.video = video2;
    }
}
