/*
 * Event carrying one Employee in a final field marked non-null, set once by the constructor.
 */
package com.lorrera.app.connector.event;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.Employee;

public class EmployeeEvent extends BaseEvent {
    @NonNull public final Employee employee;

    public EmployeeEvent(@NonNull Employee employee) {
        this.employee = employee;
    }
}
