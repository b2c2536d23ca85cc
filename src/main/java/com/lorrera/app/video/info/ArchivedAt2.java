package com.lorrera.app.video.info;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.joda.time.DateTime;

public abstract class ArchivedAt2 {

    public abstract DateTime getArchivedAt();

    public static ArchivedAt2 of(DateTime archivedAt) {
        return new ArchivedAtValue(archivedAt);
    }

    /**
     * Reads and writes a JSON object with the single key archivedAt.
     */
    public static JsonAdapter<ArchivedAt2> jsonAdapter(Moshi moshi) {
        return new ArchivedAtValue.ArchivedAtJsonAdapter(moshi);
    }

}
