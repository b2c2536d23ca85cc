/*
 * Carries one image string marked non-null, exposed as a public final field.
 */
package com.lorrera.app.video.notices;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;

public class ImageNotice extends BaseEvent {
    @NonNull
    public final String image;

    public ImageNotice(@NonNull String image2) {
        this.image = image2;
    }
}
