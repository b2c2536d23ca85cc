/*
 * Hides or shows the soft keyboard through the system InputMethodManager. Hiding targets either
 * the activity's currently focused view or the window token of a given view, and showing targets a
 * given view.
 */
package com.lorrera.app.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Utils to manipulate keyboard visibility
 */
public class KeyboardUtils {
    public static void hideKeyboard(final Activity activity) {
        // With nothing focused there is no window token to target, so the call does nothing.
        if (activity.getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, and in that case each method here skips the
            // keyboard call silently.
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void hideKeyboardFromView(@NonNull final View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unused")
    public static void showKeyboard(@NonNull final View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 asks for the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
            imm.showSoftInput(view, 0);
        }
    }
}
