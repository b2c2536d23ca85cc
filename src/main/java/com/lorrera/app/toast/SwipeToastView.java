/*
 * Hosts a toast view and slides it in from above, then slides it out on a timer, on an upward
 * fling, or on a direct dismiss call. showToast inflates and adds the child, then posts
 * dismissRunnable. dismiss cancels that post, animates child 0 away, removes it, and then tells
 * the DismissListener, which ToastManager uses to show its next queued toast. Gestures and dismiss
 * act on child 0 only, so ToastManager shows one toast at a time.
 */
package com.lorrera.app.toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrera.app.utils.StringUtils;

/**
 * FrameLayout that attaches and shows a toast with an animation, swipe up to dismiss gesture
 * and animates to dismiss after a timeout.
 */
public class SwipeToastView extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * Used when a toast's duration is -1 (short) or 0 (long); see showToast.
     */
    protected static final int SHORT_DURATION_MS = 1500;
    protected static final int LONG_DURATION_MS = 2750;
    @NonNull
    protected final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * Called after the slide-out ends and the child is removed; while null, dismisses go
     * unreported.
     */
    @Nullable
    private DismissListener listener;
    @NonNull
    private final GestureDetectorCompat gestureDetector;

    public SwipeToastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This view itself receives the detector's callbacks, onScroll and onFling below among
        // them.
        gestureDetector = new GestureDetectorCompat(context, this);
    }

    public SwipeToastView(@NonNull Context context) {
        this(context, null);
    }

    public SwipeToastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The first child is measured and its measured height is passed on as the height argument;
     * with no child the height spec is exactly 0, so an empty container takes no height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            View v = getChildAt(0);
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, v.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event reaching this view is handed to the gesture detector, which calls back
        // onScroll and onFling.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Returning true takes touches away from the children, so the toast view never handles them
     * itself and they are routed to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Drags the first child by the detector's distanceY, which is positive when the finger moves
     * up; e.g. moving up 30 px lowers translationY by 30, pulling the toast up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.setTranslationY(child.getTranslationY() - distanceY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Only an upward fling (negative velocityY) dismisses; downward or purely horizontal flings
     * leave the toast in place.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (velocityY < 0) {
            dismiss();
        }
        return false;
    }

    public void setListener(@Nullable DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates and shows the toast, scheduling its dismiss unless the duration is -2.
     * @param toast Toast
     */
    public void showToast(@NonNull ToastModel toast) {
        // Inflated with this container as parent for layout params but not attached, so addView
        // below attaches it once; the layout root must be a TextView for this cast.
        TextView toastView = (TextView) LayoutInflater.from(getContext()).inflate(
                toast.getLayoutId(),
                SwipeToastView.this,
                false);
        // Set the text.
        String text = "";
        // The text is emoji, a space, then the message, trimmed: emoji "X" with text "Sent" gives
        // "X Sent", and no emoji gives just "Sent". Non-blank text wins; the textId string
        // resource is read only when text is blank.
        if (StringUtils.isNotBlank(toast.getEmoji())) {
            text += toast.getEmoji();
        }
        if (StringUtils.isNotBlank(toast.getText())) {
            text = (text + " " + toast.getText()).trim();
        } else {
            text = (text + " " + getContext().getString(toast.getTextId())).trim();
        }
        toastView.setText(text);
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
                // Removed first so the slide-in runs only on the first layout rather than
                // restarting on later passes. Starting at -bottom, e.g. -96 for a bottom of 96 px,
                // places the toast just above the top edge.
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
        int duration = toast.getDuration();
        // Maps duration 0 to 2750 ms and -1 to 1500 ms, and keeps other values as milliseconds; -2
        // posts nothing, so only a fling or dismiss() removes the toast.
        if (duration == 0) {
            duration = LONG_DURATION_MS;
        } else if (duration == -1) {
            duration = SHORT_DURATION_MS;
        }
        if (duration != -2) {
            postDelayed(dismissRunnable, duration);
        }
    }

    /**
     * Dismiss the toast view with a constant animation.
     */
    public void dismiss() {
        // Cancels any pending timed dismiss so it does not fire again after a fling or direct
        // call; with no child nothing else happens and the listener is not called.
        removeCallbacks(dismissRunnable);
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            // Slides to twice the child's bottom above its place, e.g. a bottom of 120 px ends at
            // translationY -240.
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    child,
                    "translationY",
                    child.getTranslationY(),
                    -child.getBottom() * 2
            );
            animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
            animator.setDuration(300);
            // The child is removed and the listener told only when the animation ends, so
            // ToastManager does not start the next toast while this one is still sliding out.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Remove the child once it has slid out.
                    removeView(child);
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Is there a child currently being displayed.
     * @return Whether there is a child view.
     */
    public boolean isShowing() {
        // True from addView until the slide-out animation ends, so a toast that is leaving still
        // counts as showing.
        return getChildCount() > 0;
    }

    /**
     * Listener to listen for dismisses from the container.
     * @see #setListener(DismissListener)
     */
    public interface DismissListener {
        void onDismiss();
    }
}
