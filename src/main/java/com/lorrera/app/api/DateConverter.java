package com.lorrera.app.api;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import org.joda.time.DateTime;

/**
 * Moshi adapter that reads and writes a DateTime as ISO-8601 text.
 */
public class DateConverter {

    @ToJson String toJson(DateTime dateTime) {
        return dateTime.toString();
    }

    @FromJson DateTime fromJson(String iso8601) {
        return DateTime.parse(iso8601);
    }
}
