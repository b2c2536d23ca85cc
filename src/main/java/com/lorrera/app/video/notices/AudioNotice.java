/*
 * Carries one audio string marked non-null, exposed as a public final field.
 */
package com.lorrera.app.video.notices;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;

public class AudioNotice extends BaseEvent {
    @NonNull
    public final String audio;

    public AudioNotice(@NonNull String audio2) {
        this.audio = audio2;
    }
}
