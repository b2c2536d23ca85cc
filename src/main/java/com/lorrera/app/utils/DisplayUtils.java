/*
 * Converts between dp, sp and pixels and reads screen, status bar, navigation bar and action bar
 * sizes. The conversions use the resources' display metrics, while the screen sizes fill a fresh
 * DisplayMetrics from the window manager's default display. The navigation bar is detected by
 * comparing the usable height from getMetrics with the real height from getRealMetrics. The status
 * bar height is kept in a static field after the first successful lookup, and the dp screen sizes
 * pass the pixel getters through pxToDp.
 */
package com.lorrera.app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorrera.app.Logger;

public class DisplayUtils {

    public static
    @Px
    int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The product and the division are integer arithmetic, so the quotient is truncated before
        // rounding: densityDpi 420 and dp 10 give 4200 / 160 = 26.
        int px = Math.round(displayMetrics.densityDpi * dp / 160);
        return px;
    }

    public static int pxToDp(Context context, @Px int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Integer division truncates here as well: px 100 at densityDpi 420 gives 16000 / 420 =
        // 38.
        int dp = Math.round(px * 160 / displayMetrics.densityDpi);
        return dp;
    }

    /**
     * Display.getRealMetrics exists from API 17, so callers on older versions must check the
     * version first, as isNavigationBarVisible does.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressWarnings("SuspiciousNameCombination")
    public static int getRealScreenHeight(@NonNull Context context) {
        Display defaultDisplay = getDefaultDisplay(context);
        // Real metrics include the navigation bar area
        DisplayMetrics displayHeightMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayHeightMetrics);
        return displayHeightMetrics.heightPixels;
    }

    public static int getScreenHeight(@NonNull Context context) {
        // This height can be smaller than getRealScreenHeight's, and hasNavigationBar relies on
        // that difference.
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    @NonNull
    private static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        // Each call builds a new DisplayMetrics, so callers may change the result without touching
        // shared state.
        Display defaultDisplay = getDefaultDisplay(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics;
    }

    private static Display getDefaultDisplay(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static int getScreenWidth(@NonNull Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    /**
     * Zero means not loaded yet. If the resource is missing, the value stays 0 and every call
     * repeats the lookup.
     */
    private static int statusBarHeight = 0;

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight <= 0) {
            // getIdentifier returns 0 when the platform defines no such dimension.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                Logger.info("Created status bar height: {}", statusBarHeight);
            }
        }
        return statusBarHeight;
    }

    /**
     * Not cached, and not checked for visibility: it returns the platform's dimension whether or
     * not the bar is shown, and 0 if the dimension is absent.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean hasNavigationBar(Context context) {
        // True only when the usable height is less than the full physical height.
        return getScreenHeight(context) < getRealScreenHeight(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isNavigationBarVisible(Context context) {
        // The && short-circuits, so hasNavigationBar, and through it getRealMetrics, runs only
        // above KITKAT, which is also above the API 17 requirement.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasNavigationBar(context);
    }

    /**
     * utilities for scaled characters sizes
     *
     * @param context - context
     * @param sp - size in sp
     * @return Sp in int pixels
     */
    public static
    @Px
    int spToPx(Context context, int sp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates: sp 15 at scaledDensity 2.625 gives 39.375, which becomes 39.
        int px = (int) (sp * displayMetrics.scaledDensity);
        return px;
    }

    public static
    @Px
    int getActionBarHeight(Context context) {
        int actionBarHeight;
        final int[] sizeAttr = new int[]{android.R.attr.actionBarSize};
        // Resolves the attribute against the context's theme, so the result depends on which
        // context is passed.
        final TypedArray typedArray = context.obtainStyledAttributes(sizeAttr);
        // Gives -1 when the theme does not define actionBarSize.
        actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled after use, so the value is read into a local first.
        typedArray.recycle();
        return actionBarHeight;
    }

    public static int getScreenHeightDp(Context context) {
        int screenHeight = getScreenHeight(context);
        // Uses the usable height, not the real height, divided with the truncating formula of
        // pxToDp.
        return pxToDp(context, screenHeight);
    }

    public static int getScreenWidthDp(Context context) {
        int screenWidth = getScreenWidth(context);
        return pxToDp(context, screenWidth);
    }
}
