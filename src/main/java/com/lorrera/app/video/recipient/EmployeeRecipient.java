/*
 * Wraps one Employee as a selectable recipient row, with the list position it was built at and a
 * changeable selection flag. Its label and id come from the employee. Equality and hashing use
 * only the wrapped employee, so two wrappers with different positions or selection states are
 * equal.
 */
package com.lorrera.app.video.recipient;

import android.support.annotation.NonNull;

import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.StringUtils;

public class EmployeeRecipient implements RecipientItem
{
	@NonNull
	private final Employee employee;
	/**
	 * Sort key for the adapter's comparator when no filter is active; the adapter's builders set
	 * it to the item's index at creation.
	 */
	private final int position;
	private boolean selected;

	public EmployeeRecipient(@NonNull Employee employee, int position)
	{
		this.employee = employee;
		this.position = position;
	}

	@NonNull
	public Employee getEmployee()
	{
		return employee;
	}

	@Override
	@NonNull
	public String getDisplayName()
	{
		return employee.getFullNameEmailOrPhone();
	}

	@NonNull
	String getTitle()
	{
		return StringUtils.defaultIfEmpty(employee.getTitle(), "");
	}

	@Override
	public String getId()
	{
		return employee.getId();
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		selected = isSelected;
	}

	@Override
	public int getPosition()
	{
		return position;
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;

		EmployeeRecipient that = (EmployeeRecipient)o;

		return employee.equals(that.employee);
	}

	@Override
	public int hashCode()
	{
		return employee.hashCode();
	}
}
