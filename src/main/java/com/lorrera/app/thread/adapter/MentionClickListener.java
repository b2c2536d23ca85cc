/*
 * Callback that receives the Employee whose mention row was tapped.
 */
package com.lorrera.app.thread.adapter;

import com.lorrera.app.models.Employee;

public interface MentionClickListener {

  void onEmployeeSelected(Employee employee);
}
