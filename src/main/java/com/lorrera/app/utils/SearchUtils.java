/*
 * Tests search queries against names, employee fields and bucket display names by prefix-of-word
 * matching. The query is split on spaces and every piece must match. Each piece becomes a
 * case-insensitive regex that matches where the piece begins a word, so "jo sm" matches "John
 * Smith" but "ohn" does not.
 */
package com.lorrera.app.utils;

import android.support.annotation.Nullable;

import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.models.Employee;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.droidparts.util.Strings;

public class SearchUtils
{
	/**
	 * Checks that each query word starts a word in the joined words
	 */
	public static boolean matchesAllWords(final String query, final String... words)
	{
		if (words == null || words.length == 0)
		{
			return false;
		}

		boolean isMatch = true;
		// Joining lets each query word match the start of any of the given words, such as first or
		// last name.
		String name = Strings.join(Arrays.asList(words), " ");
		for (String word : query.split(" "))
		{
			Pattern pattern =
					Pattern.compile("\\b" + Pattern.quote(word) + ".*", Pattern.CASE_INSENSITIVE);
			isMatch = isMatch && matchesPattern(pattern, name);
		}
		return isMatch;
	}

	/**
	 * Matches a pattern against several employee fields
	 */
	public static boolean matchesEmployee(final Employee employee, final String query)
	{
		if (employee == null)
		{
			return false;
		}

		boolean isMatch = true;
		// Each query word may match a different field, but every word must match at least one.
		for (String word : query.split(" "))
		{
			Pattern pattern =
					Pattern.compile("\\b" + Pattern.quote(word) + ".*", Pattern.CASE_INSENSITIVE);
			isMatch = isMatch && (matchesPattern(pattern, employee.getFirstname()) ||
					matchesPattern(pattern, employee.getLastname()) ||
					matchesPattern(pattern, employee.getEmail()) ||
					matchesPattern(pattern, employee.getTitle()) ||
					matchesPattern(pattern, employee.getDepartment()));
		}
		return isMatch;
	}

	/**
	 * find searches anywhere, so the leading word boundary in the pattern is what enforces prefix
	 * matching; null fields never match.
	 */
	public static boolean matchesPattern(final Pattern pattern, @Nullable final String str)
	{
		return str != null && pattern.matcher(str).find();
	}

	public static boolean matchesItem(final Bucket item, final String query)
	{
		boolean isMatch = true;
		for (String word : query.split(" "))
		{
			Pattern pattern =
					Pattern.compile("\\b" + Pattern.quote(word) + ".*", Pattern.CASE_INSENSITIVE);
			isMatch = isMatch && (matchesPattern(pattern, item.getDisplayName()));
		}
		return isMatch;
	}
}
