/*
 * Turns a MIME type into a display label: null stays null, any image type becomes "Photo", and any
 * other type capitalizes the part before the slash.
 */
package com.lorrera.app.utils;

public class MediaTypeLabels {

    public static String labelForMimeType(final String mimeType) {
        if (mimeType == null) {
            return null;
        }

        if (mimeType.startsWith("image/")) {
            return "Photo";
        }
        final String name = mimeType.split("/")[0];
        return StringUtils.capitalize(name);
    }
}
