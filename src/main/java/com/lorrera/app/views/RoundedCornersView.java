/*
 * Paints white corner pieces over its own bounds, so whatever lies beneath looks rounded against
 * white. Each piece fills the space between a view corner and a quarter circle of the current
 * radius. The radius starts from the styled dimension, 3dp by default. setHasRoundedCorners
 * animates the radius to zero or back, and every radius change or layout change rebuilds the path
 * that onDraw fills.
 */
package com.lorrera.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;

public class RoundedCornersView extends View {
    private final Paint paint;
    private float radius;
    private float diameter;
    private final RectF rect;
    private final Path path;
    private float cornerRadius;
    private boolean hasRoundedCorners;

    public RoundedCornersView(Context context) {
        this(context, null);
    }

    public RoundedCornersView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornersView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersView);
        // Reads index 0 of the RoundedCornersView styleable; recycle must follow once the value is
        // taken.
        cornerRadius = styledAttributes.getDimension(0, DisplayUtils.dpToPx(context, 3));
        styledAttributes.recycle();

        hasRoundedCorners = true;
        radius = cornerRadius;
        diameter = radius * 2f;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        path = new Path();
        rect = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            updatePath();
        }
    }

    /**
     * Rebuilds the four corner pieces for the current size; a radius of 0 leaves the path empty,
     * so nothing is drawn. With forceMoveTo true, each arcTo opens a new contour at the arc's
     * start, and the filled shape is the arc plus the line back to the corner, closed implicitly;
     * the moveTo and lineTo before it enclose no area. Example: a radius of 6px puts the
     * bottom-right arc inside (w-12, h-12, w, h), sweeping from (w, h-6) to (w-6, h).
     */
    private void updatePath(){
        path.reset();
        if (radius == 0) {
            return;
        }
        int left = 0, top = 0;
        int right = getWidth(), bottom = getHeight();

        path.setFillType(Path.FillType.WINDING);

        // gutter fill
        // br corner
        path.moveTo(right, bottom);
        path.lineTo(right, bottom - diameter);
        rect.set(right - diameter, bottom - diameter, right, bottom);
        path.arcTo(rect, 0, 90, true);
        path.lineTo(right, bottom);

        // bl corner
        path.moveTo(left, bottom);
        path.lineTo(left + radius, bottom);
        rect.set(left, bottom - diameter, left + diameter, bottom);
        path.arcTo(rect, 90, 90, true);
        path.lineTo(left, bottom);

        // tl corner
        path.moveTo(left, top);
        path.lineTo(left, top + radius);
        rect.set(left, top, left + diameter, top + diameter);
        path.arcTo(rect, 180, 90, true);
        path.lineTo(left, top);

        // tr corner
        path.moveTo(right, top);
        path.lineTo(right, top + radius);
        rect.set(right - diameter, top, right, top + diameter);
        path.arcTo(rect, 270, 90, true);
        path.lineTo(right, top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public void setHasRoundedCorners(boolean hasRoundedCorners) {
        if(this.hasRoundedCorners != hasRoundedCorners){
            this.hasRoundedCorners = hasRoundedCorners;
            float radius = this.hasRoundedCorners ? cornerRadius : 0;
            // The property name "radius" makes the animator call setRadius on every frame, so that
            // method must keep its name. The animation runs from the current radius to
            // cornerRadius or 0 over 300ms.
            ObjectAnimator radiusImageAnimation = ObjectAnimator.ofFloat(this, "radius", this.radius, radius);
            radiusImageAnimation.setDuration(300);
            radiusImageAnimation.setInterpolator(new DecelerateInterpolator());
            radiusImageAnimation.start();
        }
    }

    public void setRadius(float radius){
        this.radius = radius;
        this.diameter = radius * 2f;
        updatePath();
        invalidate();
    }
}
