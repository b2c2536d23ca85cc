package com.lorrera.app.video.info;

import android.support.annotation.ae;

import com.lorrera.app.models.Employee;

/**
 * Public bus event carrying one employee, exposed as a final field.
 */
public class EmployeeEvent extends com.lorrera.app.events.BaseEvent {
    public final Employee employee;

    public EmployeeEvent(@ae Employee employee) {
        this.employee = employee;
    }
}
