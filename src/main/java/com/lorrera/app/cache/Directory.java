/*
 * Keeps an employee list in memory along with a copy sorted for the current user. setEmployeeList
 * replaces the contents and rebuilds the sorted copy, so getSortedList reflects only the most
 * recent set call.
 */
package com.lorrera.app.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.EmployeeComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Directory {
  @NonNull private final List<Employee> employeeList = new ArrayList<>();
  private List<Employee> sortedList = new ArrayList<>();

  /**
   * Sorts a fresh copy so employeeList keeps the order it was given, then swaps the new list in
   * whole rather than sorting in place.
   */
  private void setupSortedList(User currentUser) {
    ArrayList<Employee> clone = new ArrayList<>();
    clone.addAll(employeeList);
    Collections.sort(clone, EmployeeComparators.getEmployeeComparator(currentUser));
    sortedList = clone;
  }

  public void setEmployeeList(Context context, @NonNull List<Employee> employeeList) {
    this.employeeList.clear();
    this.employeeList.addAll(employeeList);
    // The comparator depends on the current user, which is looked up through the application
    // context.
    User currentUser = HelpfulApplication.getCurrentUser(context.getApplicationContext());
    setupSortedList(currentUser);
  }

  @NonNull public List<Employee> getEmployeeList() {
    return employeeList;
  }

  public List<Employee> getSortedList() {
    return sortedList;
  }
}
