/*
 * Animates a view from its old bounds to its new bounds after one layout pass. onLayoutChange
 * removes itself first, so one registration animates a single layout change. It sets scale and
 * translation so the view still appears at its old size and center, then animates those values
 * back to identity over 300 ms with a decelerating curve. The optional listener, when given,
 * receives the callbacks of that animation set.
 */
package com.lorrera.app.thread;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Add on change listener before layout has been changed to smoothly transition views.
 */
class LayoutChangeAnimator implements View.OnLayoutChangeListener {
    @Nullable
    private final Animator.AnimatorListener listener;

    LayoutChangeAnimator() {
        this(null);
    }

    LayoutChangeAnimator(@Nullable Animator.AnimatorListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself here keeps later layout passes from restarting the animation.
        v.removeOnLayoutChangeListener(this);
        // Old size divided by new size. For example, a width going from 100 to 200 gives 0.5, so
        // the view starts at half width and grows to full size. With the default pivot at the
        // view's center, this together with the translation below reproduces the old bounds.
        final float initialScaleX = ((float) oldRight - oldLeft) / ((float) right - left);
        final float initialScaleY = ((float) oldBottom - oldTop) / ((float) bottom - top);
        List<Animator> animatorList = new ArrayList<>();
        if (initialScaleX != 1 || initialScaleY != 1) {
            animatorList.add(ObjectAnimator.ofFloat(v, "scaleX", initialScaleX, 1));
            animatorList.add(ObjectAnimator.ofFloat(v, "scaleY", initialScaleY, 1));
        }
        float oldCenterY = oldTop + (oldBottom - oldTop) / 2.0f;
        float newCenterY = top + (bottom - top) / 2.0f;
        if (newCenterY != oldCenterY) {
            // Shifts the view back onto its old center. For example, an old center at 150 and a
            // new one at 250 start the view at -100, which then eases to 0.
            v.setTranslationY(oldCenterY - newCenterY);
            animatorList.add(ObjectAnimator.ofFloat(v, "translationY", v.getTranslationY(), 0));
        }
        float oldCenterX = oldLeft + (oldRight - oldLeft) / 2.0f;
        float newCenterX = left + (right - left) / 2.0f;
        if (newCenterX != oldCenterX) {
            v.setTranslationX(oldCenterX - newCenterX);
            animatorList.add(ObjectAnimator.ofFloat(v, "translationX", v.getTranslationX(), 0));
        }
        // When the bounds did not change, no animation is built or started.
        if (!animatorList.isEmpty()) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            animatorSet.start();
        }
    }
}
