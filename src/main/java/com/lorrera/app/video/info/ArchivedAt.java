/*
 * Abstract value holding one archive DateTime. `of` and `jsonAdapter` are the entry points: they
 * return the concrete value class and its Moshi adapter, so callers never name either.
 */
package com.lorrera.app.video.info;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.joda.time.DateTime;

public abstract class ArchivedAt {

    public abstract DateTime getArchivedAt();

    public static ArchivedAt of(DateTime archivedAt) {
        return new ArchivedAtValue(archivedAt);
    }

    public static JsonAdapter<ArchivedAt> jsonAdapter(Moshi moshi) {
        return new ArchivedAtValue.ArchivedAtJsonAdapter(moshi);
    }

}
