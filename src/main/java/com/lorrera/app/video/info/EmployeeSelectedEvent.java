/*
 * Package-private event carrying the selected employee exactly as given, null included.
 */
package com.lorrera.app.video.info;

import com.lorrera.app.models.Employee;

class EmployeeSelectedEvent extends com.lorrera.app.events.BaseEvent {
    public final Employee employee;

    public EmployeeSelectedEvent(Employee employee) {
        this.employee = employee;
    }
}
