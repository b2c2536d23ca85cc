/*
 * Immutable event carrying a picked date and its type tag; month is zero-based, as
 * DatePickerFragment passes it.
 */
package com.lorrera.app.settings;

import com.lorrera.app.events.BaseEvent;

class DateSetEvent extends BaseEvent {

    public final String type;
    public final int year;
    public final int month;
    public final int dayOfMonth;

    public DateSetEvent(String type, int year, int month, int dayOfMonth) {
        this.type = type;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }
}
