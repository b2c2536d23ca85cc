/*
 * Draws a two-ring border inside its bounds, shaped as a rectangle or an oval depending on a
 * boolean styled attribute. The outer ring uses a gradient shader and the inner ring is white,
 * sitting just inside it. The constructor derives the stroke width from 2 dp. onLayout sizes the
 * gradient to the view whenever its bounds change, and onDraw reuses one RectF to place both
 * rings.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.GradientCache;

public class UnwatchedBorderView extends View {

    /**
     * Measured in pixels; inset is half of it because a stroke is centred on its path.
     */
    private final int strokeWidth;
    private final int inset;
    private final Paint darkPaint;
    private final Paint lightPaint;
    /**
     * Reused by onDraw for both rings so that drawing allocates nothing.
     */
    private RectF borderRect = new RectF();
    private boolean circle;

    public UnwatchedBorderView(Context context) {
        this(context, null);
    }

    public UnwatchedBorderView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UnwatchedBorderView(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.UnwatchedBorderView);
        // Reads the first attribute of the UnwatchedBorderView styleable; without it the border is
        // rectangular.
        circle = a.getBoolean(0, false);
        a.recycle();

        strokeWidth = DisplayUtils.dpToPx(getContext(), 2);
        inset = strokeWidth / 2;

        darkPaint = new Paint();
        // Solid black applies only until onLayout installs a shader, which then supplies the
        // colours.
        darkPaint.setColor(Color.BLACK);
        darkPaint.setStyle(Paint.Style.STROKE);
        darkPaint.setStrokeWidth(strokeWidth);
        darkPaint.setAntiAlias(true);

        lightPaint = new Paint();
        lightPaint.setColor(Color.WHITE);
        lightPaint.setStrokeWidth(strokeWidth);
        lightPaint.setStyle(Paint.Style.STROKE);
        lightPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient is rebuilt only when the bounds change, spanning from 0,0 to the view's
        // current width and height.
        if (changed) {
            darkPaint.setShader(GradientCache.threeColorGradient(0, 0, getWidth(), getHeight()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked example: if strokeWidth is 4 px, inset is 2, so the outer path runs 2 px in from
        // each edge and its stroke covers pixels 0 to 4, entirely within the canvas.
        borderRect.left = inset;
        borderRect.top = inset;
        borderRect.right = canvas.getWidth() - inset;
        borderRect.bottom = canvas.getHeight() - inset;
        if (circle) {
            // A 360 degree sweep without the centre draws the whole oval that fits borderRect.
            canvas.drawArc(borderRect, 0, 360, false, darkPaint);
        } else {
            canvas.drawRect(borderRect, darkPaint);
        }

        // The inner path lies one stroke further in: with 4 px strokes it runs 6 px from each edge
        // and covers pixels 4 to 8, so it meets the outer ring without overlapping it.
        borderRect.left = strokeWidth + inset;
        borderRect.top = strokeWidth + inset;
        borderRect.right = canvas.getWidth() - inset - strokeWidth;
        borderRect.bottom = canvas.getHeight() - inset - strokeWidth;
        if (circle) {
            canvas.drawArc(borderRect, 0, 360, false, lightPaint);
        } else {
            canvas.drawRect(borderRect, lightPaint);
        }
    }
}
