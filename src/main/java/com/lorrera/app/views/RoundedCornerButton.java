/*
 * Button that covers its four corners with opaque white shapes so it looks rounded. On its first
 * changed layout the radius becomes half the measured height, giving a pill shape. setRadius
 * rebuilds the mask path and redraws, and setHasRoundedCorners animates the radius through that
 * setter.
 */
package com.lorrera.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.lorrera.app.utils.DisplayUtils;

public class RoundedCornerButton extends CustomFontButton {

    private       boolean initialized   = false;

    /**
     * Field initializers run after the superclass constructor, so getContext is already usable
     * here.
     */
    private float defaultRadius = DisplayUtils.dpToPx(getContext(), 3);
    private boolean roundedCorners = true;
    private float radius = defaultRadius;
    private float cornerSize = radius * 2f;

    private final RectF bounds;
    private final Paint paint;
    private final Path  path;

    public RoundedCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(-1);
        paint.setAntiAlias(true);
        path = new Path();
        bounds = new RectF();
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
    }

	@Override
	public boolean setFontPath(String fontPath) {
		return super.setFontPath(fontPath);
	}

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Only the first changed layout sets the radius; later ones rebuild the path for the
            // new size.
            if (!initialized) {
                initialized = true;
                // roundedCorners starts true, so this starts an animation only if corners were
                // turned off before the first layout.
                setHasRoundedCorners(true);
                // Integer division: a 45 px tall button gets radius 22.
                setRadius(getMeasuredHeight() / 2);
            }
            updatePath();
        }
    }

    private void updatePath() {
        path.reset();

        // A zero radius leaves the path empty, so nothing is painted over the corners.
        if (radius == 0) {
            return;
        }

        int width  = getWidth();
        int height = getHeight();

        // Each corner below becomes a closed contour running along a quarter arc of a circle of
        // diameter cornerSize and back to the view's corner. arcTo with forceMoveTo starts that
        // contour at the arc, so filling it covers the area outside the arc.
        path.setFillType(Path.FillType.WINDING);
        path.moveTo(width, height);
        path.lineTo(width, height - cornerSize);
        bounds.set(width - cornerSize, height - cornerSize, width, height);
        path.arcTo(bounds, 0, 90, true);
        path.lineTo(width, height);
        path.moveTo(0, height);
        path.lineTo(radius, height);
        bounds.set(0, height - cornerSize, cornerSize, height);
        path.arcTo(bounds, 90, 90, true);
        path.lineTo(0, height);
        path.moveTo(0, 0);
        path.lineTo(0, radius);
        bounds.set(0, 0, cornerSize, cornerSize);
        path.arcTo(bounds, 180, 90, true);
        path.lineTo(0, 0);
        path.moveTo(width, 0);
        path.lineTo(width, radius);
        bounds.set(width - cornerSize, 0, width, cornerSize);
        path.arcTo(bounds, 270, 90, true);
        path.lineTo(width, 0);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);

    }

    public void setHasRoundedCorners(boolean newRoundedCorners) {
        if (roundedCorners != newRoundedCorners) {
            this.roundedCorners = newRoundedCorners;
            float newRadius = newRoundedCorners ? defaultRadius : 0;

            // ObjectAnimator drives the radius property by calling setRadius each frame, moving
            // from the current radius to defaultRadius or 0 over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius", radius, newRadius);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.cornerSize = 2f * radius;
        updatePath();
        invalidate();
    }
}
