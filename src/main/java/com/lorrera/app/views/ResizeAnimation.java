/*
 * Animates a RelativeLayout child's width, height, bottom margin and Y translation from their
 * current values to targets. setTargets must be called before the animation starts: it snapshots
 * the start values and stores the differences. Each frame adds those differences, scaled by the
 * interpolated time, and asks for a new layout.
 */
package com.lorrera.app.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ResizeAnimation extends Animation {
    private View view;

    private float startTranslationY;
    private int   startWidth;
    private int   startHeight;

    private int startBottomMargin;

    private int                          widthDelta;
    private int                          heightDelta;
    private float translationDelta;
    private int bottomMarginDelta;
    private RelativeLayout.LayoutParams layoutParams;

    public ResizeAnimation(View newView) {
        ViewGroup.LayoutParams localLayoutParams = newView.getLayoutParams();
        // A view under any other kind of parent is rejected at construction rather than on the
        // first frame.
        if (!(localLayoutParams instanceof RelativeLayout.LayoutParams)) {
            throw new RuntimeException("CameraRecordButton must be a child of RelativeLayout");
        }
        layoutParams = (RelativeLayout.LayoutParams) localLayoutParams;
        view = newView;
    }


    @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setTranslationY(startTranslationY + (translationDelta * interpolatedTime));
        // The same params object the view holds is changed in place; for example, start width 100
        // and target 160 give 130 at time 0.5, truncated to an int.
        layoutParams.width = (int) (startWidth + (widthDelta * interpolatedTime));
        layoutParams.height = (int) (startHeight + (heightDelta * interpolatedTime));
        layoutParams.bottomMargin = (int) (startBottomMargin + (bottomMarginDelta * interpolatedTime));
        view.requestLayout();
    }

    public void setTargets(int newHeight, int newWidth, int newMargin, float newTranslation) {
        this.startHeight = layoutParams.height;
        this.startWidth = layoutParams.width;
        this.startTranslationY = view.getTranslationY();
        this.startBottomMargin = layoutParams.bottomMargin;
        heightDelta = newHeight - this.startHeight;
        widthDelta = newWidth - this.startWidth;
        translationDelta = newTranslation - this.startTranslationY;
        bottomMarginDelta = newMargin - startBottomMargin;
    }

    @Override public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

    /**
     * Tells the animation framework that the view's size changes during the run.
     */
    @Override public boolean willChangeBounds() {
        return true;
    }
}
