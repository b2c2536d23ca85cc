/*
 * Draws a rounded track across the full width, a rounded progress segment from the left edge to
 * the progress fraction, and an optional dot at its end. onReaction maps reaction codes to
 * animating, jumping or resetting that fraction. Animation runs through an ObjectAnimator on the
 * progress property, which calls setProgress and so redraws on each frame.
 */
package com.lorrera.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.video.ReactionListener;

/** Horizontal progress bar indicating timed message progress */
public class MessageProgressBar extends View implements ReactionListener {
    private final int progressColor;
    private final int trackColor;
    private final float barHeight;
    /**
     * Fixed at 1dp and not read from attributes.
     */
    private final int cornerRadius;
    @NonNull private final Paint paint;
    @NonNull private final RectF barRect;
    private float progress;
    /**
     * Read from attributes with a 2dp default; zero or less hides the dot.
     */
    private float dotRadius;
    @NonNull private ObjectAnimator animator;

    public MessageProgressBar(Context c)                           { this(c, null); }
    public MessageProgressBar(Context c, @Nullable AttributeSet attrs)   { this(c, attrs, 0); }
    public MessageProgressBar(Context c, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);

        progressColor = ContextCompat.getColor(c, android.R.color.white);
        trackColor = ContextCompat.getColor(c, R.color.black_alpha75);

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.MessageProgressBar);
        dotRadius = a.getDimension(
                0,
                DisplayUtils.dpToPx(c, 2));
        barHeight = a.getDimension(
                1,
                DisplayUtils.dpToPx(c, 2));
        cornerRadius = DisplayUtils.dpToPx(c, 1);

        barRect = new RectF();
        // Created up front so cancel and rewind never meet a null animator; animateProgress swaps
        // in a new one on each run.
        animator = ObjectAnimator.ofFloat(this, "progress", 0, 1);

        paint = new Paint();
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = canvas.getWidth();
        final int h = canvas.getHeight();

        paint.setColor(trackColor);

        // The bar is centred vertically, e.g. h = 10 and barHeight = 4 give top 3 and bottom 7;
        // left stays 0 from the new RectF.
        barRect.top = (h - barHeight) / 2.0f;
        barRect.bottom = barRect.top + barHeight;

        // track
        barRect.right = w;
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);

        // progress
        paint.setColor(progressColor);
        // For example, w = 200 and progress 0.25 give a right edge of 50, which is where the dot
        // is drawn too.
        barRect.right = Math.round(w * progress);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);

        // circle
        if (dotRadius > 0) {
            // h / 2 is integer division, so with an odd height the dot centre sits half a pixel
            // above the bar's centre.
            canvas.drawCircle(w * progress, h / 2, dotRadius, paint);
        }
    }

    @Override public void onReaction(String mediaId, int reaction, long currentTime, long duration) {
        // Code 1 animates from the current position, 3 jumps without animating, and 2 stops and
        // resets to zero; any other code is ignored.
        switch (reaction) {
            case 1:
                animateProgress(currentTime, duration);
                break;
            case 3:
                snapProgress(currentTime, duration);
                break;
            case 2:
                cancelAnimation();
                setProgress(0);
                break;
        }
    }

    public void setProgress(float progress) {
        // Redraws only on a real change; each animator frame also passes through here.
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void animateProgress(long currentTime, long duration) {
        animateProgress(currentTime, duration, new LinearInterpolator());
    }

    /**
     * For example, currentTime 2000 and duration 8000 animate from 0.25 to 1 over 6000 ms. When no
     * time remains, the old animation is only cancelled and progress stays where it was.
     */
    public void animateProgress(long currentTime, long duration, @NonNull Interpolator interpolator) {
        float progress = ratio(currentTime, duration);
        animator.cancel();
        if (duration - currentTime > 0) {
            animator = ObjectAnimator.ofFloat(this, "progress", progress, 1);
            animator.setDuration(duration - currentTime);
            animator.setInterpolator(interpolator);
            animator.start();
        }
    }

    public void rewind() {
        // Moves the current animator back to its start value, the fraction it was built from.
        animator.setCurrentPlayTime(0);
    }

    public void snapProgress(long currentTime, long duration) {
        animator.cancel();
        setProgress(ratio(currentTime, duration));
    }

    /**
     * Float division, so a zero duration yields infinity or NaN rather than throwing.
     */
    private static float ratio(float numerator, float denominator) {
        return numerator/denominator;
    }

    public void cancelAnimation() {
        animator.cancel();
    }
}
