/*
 * Derives display text for Employee and User records: initials, full and display names, and a
 * contact line, each falling back through name, email and phone when fields are blank. hasNoName
 * and getFullName feed getDisplayName, and both getInitials overloads share one builder.
 */
package com.lorrera.app.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContactUtils
{
	public static boolean hasNoName(@Nullable Employee employee)
	{
		return employee == null ||
			   StringUtils.isNullOrBlank(employee.getFirstname()) &&
			   StringUtils.isNullOrBlank(employee.getLastname()) &&
			   StringUtils.isNullOrBlank(employee.getNickname());
	}

	@NonNull
	public static String getInitials(User user)
	{
		return buildInitials(
				user.getEmail(), user.getPhone(), user.getFirstname(), user.getLastname());
	}

	@NonNull
	public static String getInitials(Employee employee)
	{
		return buildInitials(employee.getEmail(), employee.getPhone(), employee.getFirstname(),
				employee.getLastname());
	}

	/**
	 * Takes the upper-cased first letter of first and last name, e.g. "ann" and "lee" give "AL".
	 * Only when both are empty does it use the email's first letter upper-cased. Failing that, it
	 * uses the phone's first character after removing the first plus, so "+15551234" gives "1".
	 * Otherwise it returns an empty string.
	 */
	@NonNull
	private static String buildInitials(@Nullable String email, @NonNull String phone,
			@Nullable String firstname, @Nullable String lastname)
	{
		final String initialFirstName =
				StringUtils.isNullOrEmpty(firstname) ? "" : firstname.substring(0, 1).toUpperCase();
		final String initialLastName =
				StringUtils.isNullOrEmpty(lastname) ? "" : lastname.substring(0, 1).toUpperCase();

		final String initials = initialFirstName + initialLastName;
		return StringUtils.isNullOrEmpty(initials) ?
				StringUtils.isNotBlank(email) ?
						String.valueOf(email.charAt(0)).toUpperCase() :
						StringUtils.isNotBlank(phone) ?
								String.valueOf(phone.replaceFirst("\\+", "").charAt(0)) : "" :
				initialFirstName + initialLastName;
	}

	/**
	 * Joining with a space and then trimming drops the stray space when one part is empty, e.g. ""
	 * and "Lee" give "Lee".
	 */
	public static String getFullName(@Nullable Employee employee)
	{
		return employee == null
				? ""
				: (employee.getFirstname() + " " + employee.getLastname()).trim();
	}

	/**
	 * Prefers a non-blank email, then a non-blank phone, else an empty string.
	 */
	@NonNull
	public static String getEmailOrPhone(@Nullable Employee employee)
	{
		return (employee != null && StringUtils.isNotBlank(employee.getEmail()))
				? employee.getEmail()
				: ((employee != null && StringUtils.isNotBlank(employee.getPhone()))
						? employee.getPhone()
						: "");
	}

	@NonNull
	public static String getDisplayName(@Nullable Employee employee)
	{
		return getDisplayName(employee, false);
	}

	/**
	 * With any name present and hideLastName set, the order is first name, then nickname, then
	 * full name. Without hideLastName it returns the full name, or the nickname when the full name
	 * is blank. With no name it uses email, then a formatted phone, and finally a fixed
	 * placeholder.
	 */
	@NonNull
	public static String getDisplayName(@Nullable Employee employee, boolean hideLastName)
	{
		if (employee != null)
		{
			if (!ContactUtils.hasNoName(employee))
			{
				final String fullName = ContactUtils.getFullName(employee);
				if (hideLastName)
				{
					return StringUtils.isNotBlank(employee.getFirstname())
							? employee.getFirstname()
							: StringUtils.isNotBlank(employee.getNickname())
									? employee.getNickname()
									: fullName;
				}
				if (StringUtils.isNullOrBlank(fullName))
				{
					return employee.getNickname();
				}
				return fullName;
			}
			else if (StringUtils.isNotBlank(employee.getEmail()))
			{
				return employee.getEmail();
			}
			else if (StringUtils.isNotBlank(employee.getPhone()))
			{
				return StringUtils.formatPhoneNumber(employee.getPhone());
			}
		}
		return "Northwind User";
	}

	/**
	 * Builds a new mutable list on each call, so callers may change it without affecting later
	 * calls.
	 */
	public static List<String> getSupportEmails(){
		return new ArrayList<>(Arrays.asList("team@northwind.example", "chatbot@northwind.example"));
	}
}
