/*
 * Draws a circular progress ring centred in the view: a track arc for the unfinished part, a
 * progress arc running clockwise from the top, and optionally a blurred shadow ring beneath both.
 * Size, stroke, colors, starting progress, indeterminate mode and shadow come from styled
 * attributes read by index once at construction. The ring's bounds are recomputed on layout
 * changes, and setProgress repaints on change. In indeterminate mode, a rotation animator spins
 * the whole view only while it is visible and is cancelled on detach.
 */
package com.lorrera.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;

/**
 * View for displaying and animating progress.
 */
public class HelpfulProgressView extends View {

    @ColorInt
    public static final int SHADOW_COLOR = 0x60000000;
    @Nullable private ObjectAnimator rotationAnimator;
    private final float diameter;
    private final float strokeWidth;
    @ColorInt
    private final int trackColor;
    @ColorInt
    private final int progressColor;
    private float progress;
    private final boolean indeterminate;
    @NonNull private final RectF arcBounds;
    @NonNull private final Paint strokePaint;
    @Nullable private Paint shadowPaint;

    public HelpfulProgressView(Context context) {
        this(context, null);
    }

    public HelpfulProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpfulProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int defaultTrackColor = ContextCompat.getColor(context, R.color.helpful_black_alpha30);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HelpfulProgressView);
        // Indices follow R.styleable.HelpfulProgressView; the fallback diameter of 44 and stroke
        // of 2.5 are raw pixels, because getDimension defaults are not scaled.
        diameter = a.getDimension(5, 44);
        strokeWidth = a.getDimension(6, 2.5f);
        trackColor = a.getColor(0, defaultTrackColor);
        progressColor = a.getColor(4, Color.WHITE);
        progress = a.getFloat(3, 0.0f);
        indeterminate = a.getBoolean(2, false);
        boolean shadow = a.getBoolean(1, false);
        a.recycle();

        arcBounds = new RectF();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        if (shadow) {
            // A software layer is used because BlurMaskFilter is not applied under hardware
            // acceleration.
            setLayerType(LAYER_TYPE_SOFTWARE, strokePaint);
            shadowPaint = new Paint();
            shadowPaint.setColor(SHADOW_COLOR);
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(strokeWidth);
            // An OUTER blur of 2 dp draws the glow only outside the stroke.
            shadowPaint.setMaskFilter(
                    new BlurMaskFilter(DisplayUtils.dpToPx(context, 2), BlurMaskFilter.Blur.OUTER));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Centres a diameter-sized square and insets it by the stroke width. For a 100 px wide
            // view with diameter 44 and stroke 2.5, left = 28 + 2.5 = 30.5 and right = 30.5 + 39 =
            // 69.5.
            arcBounds.left = (right - left - diameter) / 2 + strokeWidth;
            arcBounds.top = (bottom - top - diameter) / 2 + strokeWidth;
            arcBounds.right = arcBounds.left + diameter - (strokeWidth * 2);
            arcBounds.bottom = arcBounds.top + diameter - (strokeWidth * 2);
            invalidate();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Determinate views never animate.
        if (!indeterminate) {
            return;
        }
        if (isVisible) {
            // The animator is built once and reused: one linear turn every 800 ms, repeating
            // forever.
            if (rotationAnimator == null) {
                rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
                rotationAnimator.setDuration(800);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            }
            rotationAnimator.start();
            invalidate();
        } else {
            // Cancelling stops the spin while hidden; becoming visible again restarts the stored
            // animator.
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowPaint != null) {
            canvas.drawArc(arcBounds, 0, 360, false, shadowPaint);
        }
        // progress is taken as a 0..1 fraction of a turn. 0.25 gives 90 degrees, so the track arc
        // starts at 0 (3 o'clock) and sweeps 270, while the progress arc starts at -90 (12
        // o'clock) and sweeps 90.
        int intProgress = Math.round(progress * 360);
        strokePaint.setColor(trackColor);
        canvas.drawArc(arcBounds, intProgress - 90, 360 - intProgress, false, strokePaint);

        strokePaint.setColor(progressColor);
        canvas.drawArc(arcBounds, -90, intProgress, false, strokePaint);
    }

    public void setProgress(float progress) {
        // An equal value skips the redraw.
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }
}
