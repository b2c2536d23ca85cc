/*
 * Abstract value holding one mute-until DateTime. `of` builds the concrete value, which rejects
 * null, and `jsonAdapter` returns its Moshi adapter for a {"until": ...} object.
 */
package com.lorrera.app.video.info;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.joda.time.DateTime;

public abstract class MuteUntil {

    public abstract DateTime getUntil();

    public static MuteUntil of(DateTime until) {
        return new MuteUntilValue(until);
    }

    public static JsonAdapter<MuteUntil> jsonAdapter(Moshi moshi) {
        return new MuteUntilValue.MuteUntilJsonAdapter(moshi);
    }

}
