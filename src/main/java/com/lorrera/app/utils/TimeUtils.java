package com.lorrera.app.utils;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;

/**
 * Time labels for messages; the formatting itself lives in DateTimeUtils.
 */
public class TimeUtils {

    /**
     * "Just now" for the last minute, a time for today, otherwise a date such as "Mar 4".
     */
    public static String format(@NonNull DateTime dateTime) {
        return DateTimeUtils.formatRelativeDate(dateTime);
    }
}
