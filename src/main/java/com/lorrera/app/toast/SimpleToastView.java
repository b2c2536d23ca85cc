/*
 * Shows a caller-supplied layout as a toast inside the swipe container, inflating it without
 * setting any text, so the root may be any ViewGroup. It keeps the parent's slide-in, timed
 * dismiss and swipe handling. showToast adds the view, slides it down from above once laid out,
 * and schedules the inherited dismissRunnable.
 */
package com.lorrera.app.toast;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@linkplain SwipeToastView} that shows the toast layout as it is, without setting any text.
 */
public class SimpleToastView extends SwipeToastView {
    public SimpleToastView(@NonNull Context context) {
        super(context);
    }

    public SimpleToastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleToastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showToast(@NonNull ToastModel toast) {
        // Inflated against this container for layout params but not attached (false), so addView
        // below attaches it once; a layout whose root is not a ViewGroup fails the cast here.
        ViewGroup toastView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                toast.getLayoutId(),
                SimpleToastView.this,
                false);
        toastView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                // Once measured, move the view above its place and slide it in.
                v.setTranslationY(-bottom);
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        v,
                        "translationY",
                        v.getTranslationY(),
                        0
                );
                animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                animator.setDuration(200).start();
            }
        });
        addView(toastView);
        // Duration 0 becomes 2750 ms and -1 becomes 1500 ms; any other value is used as
        // milliseconds, except -2, which posts nothing, so the toast stays until dismiss is
        // called.
        int duration = toast.getDuration();
        if (duration == 0) {
            duration = LONG_DURATION_MS;
        } else if (duration == -1) {
            duration = SHORT_DURATION_MS;
        }
        if (duration != -2) {
            postDelayed(dismissRunnable, duration);
        }
    }
}
