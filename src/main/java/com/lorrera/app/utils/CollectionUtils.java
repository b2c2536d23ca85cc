/*
 * Null-tolerant helpers for collections and maps: emptiness checks that treat null as empty, a map
 * lookup with a default, and a list copy that never returns null.
 */
package com.lorrera.app.utils;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils
{
	public static boolean isNotEmpty(@Nullable Collection<?> col)
	{
		return !isEmpty(col);
	}

	public static boolean isEmpty(@Nullable Collection<?> col)
	{
		return col == null || col.isEmpty();
	}

	public static <K, V> V getOrFallback(final Map<K, V> map, K key, V valueIfEmpty)
	{
		// A key mapped to null gets the fallback, the same as a missing key.
		final V value = map.get(key);
		return value == null ? valueIfEmpty : value;
	}

	public static <T> ArrayList<T> copyList(@Nullable List<T> list)
	{
		if (list == null)
		{
			return new ArrayList<>();
		}

		return new ArrayList<>(list);
	}
}
