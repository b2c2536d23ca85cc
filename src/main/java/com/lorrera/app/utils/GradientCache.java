/*
 * Builds LinearGradient shaders from fixed color sets and reuses them. threeColorGradient and
 * twoColorGradient each look up their own static map, keyed by the four endpoint coordinates, and
 * create and store a gradient only on a miss. Because the two maps are separate, the same
 * coordinates can hold one gradient of each kind. GradientKey.create wraps the coordinates in a
 * SimpleCoordinate, whose equality and hashing decide whether a lookup hits. Nothing here removes
 * entries, so each distinct coordinate set stays cached for the life of the process.
 */
package com.lorrera.app.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.ColorInt;

import java.util.HashMap;
import java.util.Map;

public class GradientCache {

    private static final int COLOR_ONE = 0xffff389c;
    private static final int COLOR_TWO = 0xff5d44f8;
    private static final int COLOR_THREE = 0xff06e0fb;

    @ColorInt
    private static final int[] THREE_COLORS = new int[]{COLOR_ONE, COLOR_TWO, COLOR_THREE};
    /**
     * These stops put the three colors at the start, the middle and the end of the line between
     * the two points.
     */
    private static final float[] THREE_COLOR_STOPS = new float[]{0f, 0.5f, 1.0f};

    @ColorInt
    private static final int[] TWO_COLORS = new int[]{COLOR_ONE, COLOR_TWO};
    /**
     * Pinning the colors at a quarter and three quarters of the way leaves the first quarter solid
     * in the first color and the last quarter solid in the second.
     */
    private static final float[] TWO_COLOR_STOPS = new float[]{0.25f, 0.75f};

    private static final Map<GradientKey, LinearGradient> threeColorCache = new HashMap<>();
    private static final Map<GradientKey, LinearGradient> twoColorCache = new HashMap<>();

    /**
     * This helper is an uncached pass-through to the constructor, so every call makes a new shader
     * with the colors, stops and tile mode the caller chooses.
     */
    public static LinearGradient createLinearGradient(float x0, float y0, float x1, float y1, int[] colors, float[] positions, Shader.TileMode tile) {
        return new LinearGradient(x0, y0, x1, y1, colors, positions, tile);
    }

    public static LinearGradient threeColorGradient(float x0, float y0, float x1, float y1) {
        final GradientKey key = GradientKey.create(x0, y0, x1, y1);
        LinearGradient gradient = threeColorCache.get(key);
        if (gradient == null) {
            // REPEAT tiling restarts the color sequence beyond the endpoints instead of clamping
            // to the edge colors.
            gradient = new LinearGradient(x0, y0, x1, y1, THREE_COLORS, THREE_COLOR_STOPS, Shader.TileMode.REPEAT);
            threeColorCache.put(key, gradient);
        }
        return gradient;
    }

    public static LinearGradient twoColorGradient(float x0, float y0, float x1, float y1) {
        final GradientKey key = GradientKey.create(x0, y0, x1, y1);

        LinearGradient gradient = twoColorCache.get(key);
        if (gradient == null) {
            gradient = new LinearGradient(x0, y0, x1, y1, TWO_COLORS, TWO_COLOR_STOPS, Shader.TileMode.REPEAT);
            twoColorCache.put(key, gradient);
        }

        return gradient;
    }

    static abstract class GradientKey {

        static GradientKey create(final float x0, final float y0, final float x1, final float y1) {
            return new SimpleCoordinate(x0, y0, x1, y1);
        }

        @SuppressWarnings("SameReturnValue")
        abstract float getX0();

        @SuppressWarnings("SameReturnValue")
        abstract float getY0();

        @SuppressWarnings("SameReturnValue")
        abstract float getX1();

        @SuppressWarnings("SameReturnValue")
        abstract float getY1();

    }
}
