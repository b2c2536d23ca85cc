/*
 * Event carrying one employee; @NonNull is only an annotation, so nothing checks it at runtime.
 */
package com.lorrera.app.video.info;

import android.support.annotation.NonNull;

import com.lorrera.app.models.Employee;

public class EmployeeEvent extends com.lorrera.app.events.BaseEvent {
    public final Employee employee;

    public EmployeeEvent(@NonNull Employee employee) {
        this.employee = employee;
    }
}
