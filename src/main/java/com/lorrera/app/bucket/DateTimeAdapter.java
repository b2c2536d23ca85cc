/*
 * Lets SQLDelight store Joda DateTime columns as epoch milliseconds in INTEGER columns and read
 * them back as DateTime values in UTC.
 */
package com.lorrera.app.bucket;

import android.support.annotation.NonNull;

import com.squareup.sqldelight.ColumnAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DateTimeAdapter implements ColumnAdapter<DateTime, Long> {
    @Override
    public DateTime decode(Long value) {
        return toDateTime(value);
    }

    /**
     * Only the instant is kept. For example, a time in +02:00 decodes as the same instant shown in
     * UTC.
     */
    @Override
    public Long encode(@NonNull DateTime value) {
        return toMillis(value);
    }

    public DateTime toDateTime(Long value) {
        return new DateTime(value, DateTimeZone.UTC);
    }

    public Long toMillis(@NonNull DateTime value) {
        return value.withZone(DateTimeZone.UTC).getMillis();
    }
}
