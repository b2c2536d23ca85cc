/*
 * Static helpers for unrelated jobs: copying a stream into a file, null-safe and array-aware
 * equality, random or seed-derived colors, dp-to-pixel conversion, and picking one of three
 * gradient drawables from a string key. The seeded helpers build their Random from
 * String.hashCode, so the same key gives the same color or drawable each time.
 */
package com.lorrera.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.lorrera.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

public final class MiscUtils {

    /**
     * Copies in 1 KB chunks, then closes the output stream and the caller's input stream,
     * returning false if any step threw.
     */
    public static boolean copyToFile(final InputStream inputStream, final File file) {
        boolean result = true;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            final byte[] buffer = new byte[1024];
            int length;
            // The loop stops on any read result of 0 or less, not only at end of stream (-1).
            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // A failure while opening or copying leaves whatever was already written in the file.
            result = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                inputStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
                // A failure while closing also turns the result to false, even when the copy
                // itself succeeded.
                result = false;
            }
        }

        return result;
    }

    /**
     * Two nulls are equal and a single null is not. Arrays with the same primitive component type
     * are compared element by element, and Object arrays are compared recursively. Arrays of
     * different types, and anything that is not an array, fall through to equals.
     */
    public static boolean deepEquals(final Object a, final Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        }
        if (a instanceof boolean[] && b instanceof boolean[]) {
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof char[] && b instanceof char[]) {
            return Arrays.equals((char[]) a, (char[]) b);
        }
        if (a instanceof double[] && b instanceof double[]) {
            return Arrays.equals((double[]) a, (double[]) b);
        }
        if (a instanceof float[] && b instanceof float[]) {
            return Arrays.equals((float[]) a, (float[]) b);
        }
        if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        if (a instanceof short[] && b instanceof short[]) {
            return Arrays.equals((short[]) a, (short[]) b);
        }
        return a.equals(b);
    }

    public static @ColorInt int randomColor() {
        return seedColor(null);
    }

    public static @ColorInt int seedColor(String seed) {
        Random random;
        // A null or blank seed gives an unseeded Random, which is why randomColor can differ on
        // each call.
        if (StringUtils.isNullOrBlank(seed)) {
            random = new Random();
        } else {
            random = new Random(seed.hashCode());
        }
        float r = 0;
        // Starting at 0 forces at least one draw. Each channel is redrawn until it lies between
        // 0.1 and 0.84, which after scaling and rounding gives 26 to 214, so no channel is close
        // to fully off or fully on.
        while (r < 0.1f || r > 0.84f) {
            r = random.nextFloat();
        }
        float g = 0;
        while (g < 0.1f || g > 0.84f) {
            g = random.nextFloat();
        }
        float b = 0;
        while (b < 0.1f || b > 0.84f) {
            b = random.nextFloat();
        }
        return Color.rgb(
                Math.round(r * 255),
                Math.round(g * 255),
                Math.round(b * 255)
        );
    }

    /**
     * Converts dp to pixels based on the horizontal dpi of the screen
     */
    public static int xdpiToPixels(final Context context, final int pixels) {
        // The screen's horizontal physical dpi is used against the 160 dpi baseline and rounded to
        // the nearest value, so 10 at an xdpi of 320 gives 20.
        return Math.round(pixels * (context.getResources().getDisplayMetrics().xdpi / 160f));
    }

    /**
     * Converts dp to pixels based on screen density
     */
    public static int densityToPixels(final Context context, final int dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest value: 10 dp at
        // density 1.5 gives 15.5, which truncates to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Return one of three gradients using 'key' as a seed to random. 'key' may be anything, but, all other things being equal,
     * it should return the same value for the same input
     */
    @DrawableRes
    public static int randomGradientResource(final String key) {
        // Seeding with key.hashCode ties the first nextInt(3) to the key, so equal keys map to the
        // same drawable; a null key throws a NullPointerException.
        final Random random = new Random(key.hashCode());

        switch (random.nextInt(3)) {
            case 0:
                return R.drawable.cover_gradient_1;
            case 1:
                return R.drawable.cover_gradient_2;
            case 2:
            // nextInt(3) only yields 0 to 2, so the default branch just shares this result.
            default:
                return R.drawable.cover_gradient_3;
        }
    }
}
