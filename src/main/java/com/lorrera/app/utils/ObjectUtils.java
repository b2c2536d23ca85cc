/*
 * Null-aware helpers: firstNonNull returns second whenever first is null, and equalsSafe treats
 * two nulls as equal and a single null as unequal.
 */
package com.lorrera.app.utils;

/**
 * Helper functions for objects
 */
public class ObjectUtils {
    public static <T> T firstNonNull(T first, T second) {
        return first != null ? first : second;
    }

    public static boolean equalsSafe(final Object lhs, final Object rhs) {
        return lhs == rhs || (lhs != null && lhs.equals(rhs));
    }
}
