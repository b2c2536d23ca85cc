/*
 * Carries one text string marked non-null, held in a public final field.
 */
package com.lorrera.app.video.notices;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;

public class TextNotice extends BaseEvent {
    @NonNull
    public final String text;

    public TextNotice(@NonNull String text2) {
        this.text = text2;
    }
}
