/*
 * Draws and drives a fast-scroll bar over a FastScrollRecyclerView: a thin track, a taller thumb
 * on it, and a section popup while the thumb is dragged. The public entry points are
 * handleTouchEvent for touches, draw for painting and setThumbPosition for placing the thumb, and
 * the scroll listener added in the constructor calls onScrolled. The bar's sideways shift lives in
 * offset.x, which two ObjectAnimators change through setOffsetX. Scrolling slides the bar back to
 * zero, and a delayed runnable slides it out by one bar width. setThumbPosition and setOffset
 * invalidate only the column the bar covers before and after a change.
 */
package com.lorrera.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lorrera.app.R;
import com.lorrera.app.utils.DimensionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Handles drawing, event capture, and other work related to fast scrolling a RecyclerView.
 */
public class FastScroller {

    /**
     * Valid popup alignment values, passed to the popup from the theme or from setPopupAlignment;
     * SOURCE retention means the annotation exists only at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Alignment {
        int ALIGN_START = 0;
        int ALIGN_END   = 1;
    }

    /**
     * Milliseconds after the last scroll before the bar slides out, when auto-hide is on.
     */
    private static final int DEFAULT_HIDE_DELAY = 1500;

    /**
     * Reused rects, so touch tests and invalidations allocate nothing per event; dirtyRect keeps
     * the last invalidated column and is reused by the color setters.
     */
    private Rect hitRect   = new Rect();
    private Rect dirtyRect = new Rect();
    private Rect tempRect  = new Rect();

    private FastScrollRecyclerView recyclerView;
    private FastScrollPopup popup;

    private Paint trackPaint;
    private Paint thumbPaint;

    /**
     * Thumb top-left in view pixels; -1 means not placed yet, and draw paints nothing until a real
     * position is set.
     */
    public Point thumbPosition = new Point(-1, -1);
    /**
     * Drawing shift applied to both track and thumb; x is animated between 0 and plus or minus
     * barWidth to slide the bar in and out.
     */
    public Point offset = new Point(0, 0);

    private int barWidth;
    private int touchInset;
    private int thumbWidth;

    /**
     * Distance from the thumb top to the finger, so the thumb does not jump to put its top under
     * the finger when a drag starts.
     */
    private int touchOffset;
    private int hideDelay = DEFAULT_HIDE_DELAY;
    private boolean autoHide = true;

    private boolean dragging;

    private final Runnable showRunnable;

    private Animator offsetAnimator;
    /**
     * True while the slide-back-to-zero animation started in onScrolled is running, so further
     * scroll events do not restart it.
     */
    boolean hideAnimating;

    public FastScroller(Context context, final FastScrollRecyclerView recyclerView,
            AttributeSet attrs) {
        Resources res = context.getResources();

        this.recyclerView = recyclerView;
        this.popup = new FastScrollPopup(res, recyclerView);

        // The thumb is 48 dp tall and the bar 8 dp wide; the negative touch inset grows the hit
        // area rather than shrinking it.
        thumbWidth = DimensionUtils.dpToPx(res, 48);
        barWidth = DimensionUtils.dpToPx(res, 8);
        // Rect.inset with -24 dp extends each side by 24 dp, so an 8 by 48 dp thumb accepts
        // touches in a 56 by 96 dp area.
        touchInset = DimensionUtils.dpToPx(res, -24);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.FastScrollRecyclerView, 0, 0);

        // The finally block recycles the TypedArray even if a color or dimension lookup throws.
        try {
            // Each index is a position in R.styleable.FastScrollRecyclerView and must
            // stay in step with that array.
            autoHide = ta.getBoolean(0, true);

            hideDelay = ta.getInteger(1, DEFAULT_HIDE_DELAY);

            int trackColor = ta.getColor(8, 0x1F000000);

            int thumbColor = ta.getColor(7, 0xFF000000);

            int popupBgColor = ta.getColor(3,
                    0xFF000000);

            int popupTextColor = ta.getColor(5,
                    0xFFFFFFFF);

            int popupSize = ta.getDimensionPixelSize(6,
                    DimensionUtils.spToPx(res, 56));

            int popupTextSize = ta.getDimensionPixelSize(2, DimensionUtils.dpToPx(res, 88));

            int popupAlignment = ta.getInteger(4,
                    Alignment.ALIGN_START);

            trackPaint.setColor(trackColor);
            thumbPaint.setColor(thumbColor);

            popup.setBackgroundColor(popupBgColor);
            popup.setTextColor(popupTextColor);
            popup.setTextSize(popupSize);
            popup.setBackgroundSize(popupTextSize);
            popup.setAlignment(popupAlignment);
        } finally {
            ta.recycle();
        }

        // Runs hideDelay ms after the last scroll. Unless a drag is in progress, it cancels any
        // bar animation and slides the bar one bar width outward over 200 ms: right in LTR, left
        // in RTL. During a drag it does nothing and is not scheduled again until the next scroll.
        showRunnable = new Runnable() {
            @Override
            public void run() {
                int offset;
                if (!dragging) {
                    if (offsetAnimator != null) {
                        offsetAnimator.cancel();
                    }
                    boolean inRTL = DimensionUtils.isRtl(recyclerView.getResources());
                    offset = inRTL ? -barWidth : barWidth;
                    offsetAnimator = ObjectAnimator.ofInt(FastScroller.this, "offsetX", offset);
                    offsetAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                    offsetAnimator.setDuration(200);
                    offsetAnimator.start();
                }
            }
        };

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skipped in the layout editor's edit mode, so previews don't start animators or
                // post callbacks.
                if (!FastScroller.this.recyclerView.isInEditMode()) {
                    FastScroller.this.onScrolled();
                }

            }
        });
        // Starts the countdown at construction, so the bar slides out even if the list never
        // scrolls.
        if (autoHide)
            scheduleShow();
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Handles the touch event and determines whether to show the fast scroller (or updates it if
     * already showing).
     */
    public void handleTouchEvent(MotionEvent ev, int downX, int downY,
            int lastY, PlaybackControl playbackControl) {
        ViewConfiguration config = ViewConfiguration.get(recyclerView.getContext());
        int action = ev.getAction();
        int y = (int) ev.getY();

        // downX and downY are where the gesture began and lastY is the previous move's y, all
        // supplied by the caller. The thumb test always uses the down point, so a drag can only
        // start from a press that landed on the thumb.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchingThumb(downX, downY)) {
                    // Remembers where on the thumb the finger pressed; for example, down at 430
                    // with the thumb top at 400 gives 30.
                    touchOffset = downY - thumbPosition.y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!dragging && isTouchingThumb(downX, downY)) {
                    // Dragging begins only after the finger moves vertically more than the system
                    // touch slop, so taps and slight wobbles on the thumb still reach the list.
                    if (Math.abs(y - downY) > config.getScaledTouchSlop()) {
                        // Once the drag begins, this stops ancestors such as a scrolling parent
                        // from taking over the gesture.
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        dragging = true;

                        // Adjusts the grab offset by the distance between the previous move's y
                        // and the down point.
                        touchOffset += lastY - downY;

                        popup.setVisible(true);

                        if (playbackControl != null)
                            playbackControl.start();
                    }
                }

                if (dragging) {
                    int top = 0;
                    int bottom = recyclerView.getHeight() - thumbWidth;
                    // Clamps the wanted thumb top to 0..height - thumbWidth and maps it to a 0..1
                    // ratio. With height 1000 and thumbWidth 100, y 480 and touchOffset 30 give
                    // 450 / 900 = 0.5.
                    float boundedY = (float) Math.max(top, Math.min(bottom, y - touchOffset));

                    float ratio = (boundedY - top) / (bottom - top);

                    String sectionName = recyclerView.getSectionName(ratio);
                    popup.setText(sectionName);
                    // An empty section name hides the popup instead of showing an empty bubble.
                    popup.setVisible(!sectionName.isEmpty());
                    // Repaints only the popup's area, computed from the current thumb top.
                    recyclerView.invalidate(popup.getBounds(recyclerView, thumbPosition.y));
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // UP and CANCEL end a drag the same way, so an interrupted gesture still hides the
                // popup and stops the playback control.
                touchOffset = 0;
                if (dragging) {
                    dragging = false;
                    popup.setVisible(false);

                    if (playbackControl != null)
                        playbackControl.stop();
                }
                break;
        }
    }

    /**
     * Draws the fast scroller to the canvas.
     */
    public void draw(Canvas c) {
        if (thumbPosition.x < 0 || thumbPosition.y < 0)
            return;

        // The track runs from half a thumb below the top to half a thumb above the bottom, so it
        // ends at the thumb's center at either extreme; the popup is drawn last so it sits above
        // the bar.
        c.drawRect(thumbPosition.x + offset.x, thumbWidth / 2 + offset.y,
                thumbPosition.x + offset.x + barWidth, recyclerView.getHeight() + offset.y
                        - thumbWidth / 2, trackPaint);

        c.drawRect(thumbPosition.x + offset.x, thumbPosition.y + offset.y,
                thumbPosition.x + offset.x + barWidth, thumbPosition.y + offset.y + thumbWidth,
                thumbPaint);

        popup.draw(c);
    }

    /**
     * Returns whether the given point lies within the thumb's enlarged touch area.
     */
    private boolean isTouchingThumb(int downX, int downY) {
        // The hit area starts as the thumb's drawn rect without the animated offset, then is
        // enlarged by touchInset.
        hitRect.set(thumbPosition.x, thumbPosition.y,
                thumbPosition.x + barWidth, thumbPosition.y + thumbWidth);
        hitRect.inset(touchInset, touchInset);

        return hitRect.contains(downX, downY);
    }

    public void setThumbPosition(int x, int y) {
        if (thumbPosition.x == x && thumbPosition.y == y)
            return;

        // Invalidates the union of the bar's full-height column before and after the move, so both
        // the old and new thumb areas are redrawn; dirtyRect keeps this union afterwards.
        dirtyRect.set(thumbPosition.x + offset.x, offset.y,
                thumbPosition.x + offset.x + barWidth, recyclerView.getHeight() + offset.y);
        thumbPosition.set(x, y);

        tempRect.set(thumbPosition.x + offset.x, offset.y,
                thumbPosition.x + offset.x + barWidth, recyclerView.getHeight() + offset.y);
        dirtyRect.union(tempRect);

        recyclerView.invalidate(dirtyRect);
    }

    public void setOffset(int x, int y) {
        if (offset.x == x && offset.y == y)
            return;

        // Same old-plus-new column invalidation as setThumbPosition, here for an offset change
        // such as each animator frame.
        dirtyRect.set(thumbPosition.x + offset.x, offset.y,
                thumbPosition.x + offset.x + barWidth, recyclerView.getHeight() + offset.y);
        offset.set(x, y);

        tempRect.set(thumbPosition.x + offset.x, offset.y,
                thumbPosition.x + offset.x + barWidth, recyclerView.getHeight() + offset.y);
        dirtyRect.union(tempRect);

        recyclerView.invalidate(dirtyRect);
    }

    @Keep
    public void setOffsetX(int x) {
        setOffset(x, offset.y);
    }

    @Keep
    public int getOffsetX() {
        return offset.x;
    }

    /**
     * Handler for the scroller itself. Should be called from the parent view's onScrolled.
     */
    public void onScrolled() {
        // Slides the bar back to offset 0 over 150 ms; while that animation is already running,
        // further scroll events leave it alone.
        if (!hideAnimating) {
            if (offsetAnimator != null) {
                offsetAnimator.cancel();
            }
            offsetAnimator = ObjectAnimator.ofInt(this,
                    "offsetX", 0);
            offsetAnimator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
            offsetAnimator.setDuration(150);
            offsetAnimator.addListener(new AnimatorListenerAdapter() {
                // Either callback clears the flag, so the next scroll can start a new slide.
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    hideAnimating = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    hideAnimating = false;
                }
            });
            hideAnimating = true;
            offsetAnimator.start();
        }
        // Each scroll restarts the auto-hide countdown, or cancels it when auto-hide is off.
        if (autoHide)
            scheduleShow();
        else
            cancelScheduledShow();
    }

    protected void scheduleShow() {
        if (recyclerView != null) {
            // Removing the pending runnable first keeps at most one scheduled, so the delay is
            // measured from the latest call.
            cancelScheduledShow();
            recyclerView.postDelayed(showRunnable, hideDelay);
        }
    }

    protected void cancelScheduledShow() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(showRunnable);
        }
    }

    /**
     * Sets the thumb color.
     */
    public void setThumbColor(@ColorInt int color) {
        thumbPaint.setColor(color);

        // Repaints the region last set by setThumbPosition or setOffset, which covers the whole
        // bar column once either has run.
        recyclerView.invalidate(dirtyRect);
    }

    /**
     * Sets the track color.
     */
    public void setTrackColor(@ColorInt int color) {
        trackPaint.setColor(color);

        recyclerView.invalidate(dirtyRect);
    }

    /**
     * Sets the popup background color.
     */
    public void setPopupBackgroundColor(@ColorInt int color) {
        popup.setBackgroundColor(color);
    }

    /**
     * Sets the popup text color.
     */
    public void setPopupTextColor(@ColorInt int color) {
        popup.setTextColor(color);
    }

    /**
     * Sets the popup text typeface.
     */
    public void setPopupTypeface(Typeface typeface) {
        popup.setTypeface(typeface);
    }

    /**
     * Sets the popup text size.
     */
    public void setPopupSize(int size) {
        popup.setTextSize(size);
    }

    /**
     * Sets the delay before the scroller is auto-hidden.
     */
    public void setHideDelay(int hideDelay) {
        this.hideDelay = hideDelay;

        // Restarts the countdown, so the new delay counts from now.
        if (autoHide)
            scheduleShow();
    }

    /**
     * Sets whether auto-hide is enabled.
     */
    public void setAutoHideEnabled(boolean autoHide) {
        this.autoHide = autoHide;

        // Turning auto-hide off also drops a pending slide-out.
        if (autoHide)
            scheduleShow();
        else
            cancelScheduledShow();
    }

    /**
     * Sets the alignment of the fast scroller popup
     */
    public void setPopupAlignment(int alignment) {
        popup.setAlignment(alignment);
    }
}
