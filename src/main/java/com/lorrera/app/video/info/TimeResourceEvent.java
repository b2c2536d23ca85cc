/*
 * Event pairing a DateTime with a view id; @IdRes lets lint check that callers pass an id
 * resource.
 */
package com.lorrera.app.video.info;

import android.support.annotation.IdRes;

import org.joda.time.DateTime;

public class TimeResourceEvent extends com.lorrera.app.events.BaseEvent {

    public final DateTime time;
    public final int resId;

    public TimeResourceEvent(DateTime time, @IdRes int resId) {
        this.time = time;
        this.resId = resId;
    }
}
