/*
 * Wraps a group Bucket as a selectable recipient. It turns the bucket's member ids into Employee
 * objects once, in the constructor, and stores a short summary of their names. The id and label
 * come from the bucket. The adapter uses the raw member-id count to pick a row view type, and the
 * bucket itself when matching filter text.
 */
package com.lorrera.app.video.recipient;

import android.support.annotation.NonNull;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecipientGroup implements RecipientItem
{
	private static final int MAX_DISPLAY_NAMES = 3;
	private final Bucket sourceRecord;
	private final String namesSummary;
	private final int position;
	private boolean selected;
	private final List<Employee> employees;

	RecipientGroup(@NonNull Bucket sourceRecord, int position)
	{
		this.employees = new ArrayList<>();
		this.sourceRecord = sourceRecord;
		// Ids that are null or empty, and ids the application cannot resolve to an Employee, are
		// skipped. So getEmployees can be shorter than getRecipientIds, while the view type still
		// counts every id.
		for(String recipientId : getRecipientIds())
		{
			if(!StringUtils.isNullOrEmpty(recipientId))
			{
				Employee recipient = HelpfulApplication.getEmployee(recipientId);
				if(recipient != null)
					employees.add(recipient);
			}
		}
		// The summary is computed here, from the resolved employees, and is not updated later.
		namesSummary = StringUtils.summarizeEmployees(employees, MAX_DISPLAY_NAMES, true);
		this.position = position;
	}

	List<String> getRecipientIds()
	{
		return sourceRecord.getMemberIdList();
	}

	@Override
	public String getDisplayName()
	{
		return sourceRecord.getName();
	}

	@Override
	public String getId()
	{
		return sourceRecord.getId();
	}

	@Override
	public int getPosition()
	{
		return position;
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		selected = isSelected;
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}

	public List<Employee> getEmployees(){
		return employees;
	}

	public String getNamesSummary(){
		return namesSummary;
	}

	Bucket getSourceRecord()
	{
		return sourceRecord;
	}
}
