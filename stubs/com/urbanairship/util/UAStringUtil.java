// Stand-in for the Urban Airship SDK's UAStringUtil (not served on Maven Central): only the members
// this app calls.
package com.urbanairship.util;

public final class UAStringUtil {

    private UAStringUtil() {}

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
