// Stand-in for net.cachapa.expandablelayout's ExpandableLayout (not served on Maven Central): only
// the members this app calls; a FrameLayout whose height animates open and shut.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Starts collapsed (gone). */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION_MS = 300;

    private boolean expanded;
    /** Shown part of the content height: 0 = collapsed, 1 = fully expanded. */
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }

    /** Animates to the given state; does nothing when that state is already set. */
    public void setExpanded(boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(expansion, expand ? 1f : 0f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                expansion = (float) animation.getAnimatedValue();
                setVisibility(expansion == 0f ? GONE : VISIBLE);
                requestLayout();
            }
        });
        animator.start();
    }
}
