/*
 * Holds the shared geometry of a sticker drawn from a MotionConfig: its position as fractions of a
 * base width and height, plus rotation, scale and flip. Subclasses supply the content size, the
 * pixels and the loading. updateMatrix turns the entity and the content-fit scale into one Matrix,
 * which draw, contains and drawBorder use. The matrix is rebuilt at the start of draw and contains
 * rather than kept up to date. points holds the content's corners, set by subclasses, and
 * mappableVisiblePoints is scratch space for those corners after mapping. Parceling writes every
 * field in one fixed order, and subclasses append their own fields after calling super.
 */
package com.lorrera.app.motionviews.widget.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.motionviews.model.MotionConfig;
import com.lorrera.app.motionviews.utils.GeometryUtils;

public abstract class Sticker implements Parcelable {

    @NonNull
    protected final MotionConfig entity;

    /**
     * Carried through the parcel; the mirroring in updateMatrix reads entity.isFlipped() rather
     * than this field.
     */
    private boolean flipped;

    protected final Matrix matrix = new Matrix();

    /**
     * Ten floats: four corners as x,y pairs, then one extra pair.
     */
    private final float[] mappableVisiblePoints = new float[10];
    protected final float[] points = new float[10];

    /**
     * Factor from content pixels to view pixels, set by the subclass whenever its content changes.
     */
    protected float scale;

    @NonNull
    private Paint borderPaint = new Paint();

    private final PointF topLeft = new PointF();
    private final PointF topRight = new PointF();
    private final PointF bottomRight = new PointF();
    private final PointF bottomLeft = new PointF();

    /**
     * Base size in view pixels. Entity x and y are multiplied by these, and moveCenterTo divides
     * by them.
     */
    @IntRange(from = 0)
    protected int baseWidth;

    @IntRange(from = 0)
    protected int baseHeight;

    public Sticker(@NonNull final MotionConfig entity,
                    @IntRange(from = 1) final int baseWidth,
                    @IntRange(from = 1) final int baseHeight) {
        this.entity = entity;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Each arraycopy needs the parceled array
     * to hold at least ten entries, which arrays written by writeToParcel do.
     */
    protected Sticker(Parcel in) {
        entity = in.readParcelable(MotionConfig.class.getClassLoader());
        flipped = in.readByte() != 0;
        scale = in.readFloat();
        baseWidth = in.readInt();
        baseHeight = in.readInt();

        final float[] mappedPoints = in.createFloatArray();
        System.arraycopy(mappedPoints, 0, this.mappableVisiblePoints, 0, mappableVisiblePoints.length);

        final float[] visiblePoints = in.createFloatArray();
        System.arraycopy(visiblePoints, 0, this.points, 0, points.length);

        topLeft.readFromParcel(in);
        topRight.readFromParcel(in);
        bottomRight.readFromParcel(in);
        bottomLeft.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entity, flags);
        dest.writeByte((byte) (flipped ? 1 : 0));
        dest.writeFloat(scale);
        dest.writeInt(baseWidth);
        dest.writeInt(baseHeight);
        dest.writeFloatArray(mappableVisiblePoints);
        dest.writeFloatArray(points);

        topLeft.writeToParcel(dest, flags);
        topRight.writeToParcel(dest, flags);
        bottomRight.writeToParcel(dest, flags);
        bottomLeft.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Each call is a pre-operation, so a content point is transformed in the reverse of the listed
     * order. It is first scaled by the fit factor, then moved to the origin, then rotated about
     * the center, then scaled by the entity's scale about the center. With baseWidth 1000, entity
     * x 0.1, content width 500 and fit scale 1, originX is 100 and centerX is 350. Inside this
     * method the local scale is the entity's scale, while this.scale is the fit factor.
     */
    protected void updateMatrix() {
        matrix.reset();
        float originX = baseWidth * entity.getX();
        float originY = baseHeight * entity.getY();
        final float centerX = originX + getContentWidth() * scale * 0.5f;
        final float centerY = originY + getContentHeight() * scale * 0.5f;
        float rotate = entity.getRotation();
        float scale = entity.getScale();
        float scaleY = entity.getScale();

        // Flipping negates only the X scale, which mirrors the sticker across the vertical line
        // through its center. It also negates the rotation, so the mirrored content keeps the same
        // visible tilt.
        if (entity.isFlipped()) {
            //center flip
            rotate = -rotate;
            scale = -scale;
        }

        matrix.preScale(scale, scaleY, centerX, centerY);
        matrix.preRotate(rotate, centerX, centerY);
        matrix.preTranslate(originX, originY);
        matrix.preScale(this.scale, this.scale);
    }

    //GET OPERATIONS
    public abstract int getContentWidth();

    public abstract int getContentHeight();

    /**
     * Center in view pixels: the origin from the entity's fractional position plus half the
     * fit-scaled content size. Entity rotation and scale don't move it, since both act about this
     * point.
     */
    public float getCenterX() {
        return baseWidth * entity.getX() + (getContentWidth() * scale * 0.5f);
    }

    public float getCenterY() {
        return baseHeight * entity.getY() + (getContentHeight() * scale * 0.5f);
    }

    public PointF getCenter() {
        return new PointF(getCenterX(), getCenterY());
    }

    //OPERATIONS
    public void centerInView() {
        moveCenterTo(new PointF(this.baseWidth * 1f * 0.5f, baseHeight * 1f * 0.5f));
    }

    /**
     * Converts the pixel offset back into fractions of the base size before handing it to the
     * entity. Moving a center at x 350 to 500 with baseWidth 1000 gives moveX 0.15.
     */
    public void moveCenterTo(PointF moveToPoint) {
        final PointF oCenter = getCenter();
        final float moveX = (moveToPoint.x - oCenter.x) / baseWidth;
        final float moveY = (moveToPoint.y - oCenter.y) / baseHeight;
        entity.postTranslate(moveX * 1f, moveY * 1f);
    }

    //determine if point is within bounds
    public boolean contains(PointF point) {
        // Rebuilt here because the entity may have changed since the last draw.
        updateMatrix();
        matrix.mapPoints(mappableVisiblePoints, points);

        topLeft.x = mappableVisiblePoints[0];
        topLeft.y = mappableVisiblePoints[1];

        topRight.x = mappableVisiblePoints[2];
        topRight.y = mappableVisiblePoints[3];

        bottomRight.x = mappableVisiblePoints[4];
        bottomRight.y = mappableVisiblePoints[5];

        bottomLeft.x = mappableVisiblePoints[6];
        bottomLeft.y = mappableVisiblePoints[7];

        // The mapped quad is split along the top-left to bottom-right diagonal into two triangles.
        // The point counts as inside if either test passes, which works for rotated and mirrored
        // shapes too.
        return GeometryUtils.pointInTriangle(point, topLeft, topRight, bottomRight) ||
                GeometryUtils.pointInTriangle(point, topLeft, bottomLeft, bottomRight);
    }

    //DRAWING
    public final void draw(@NonNull Canvas canvas, @Nullable Paint drawingPaint) {
        // Subclasses pass the matrix to drawBitmap rather than applying it to the canvas. Save and
        // restore keep any canvas state a subclass changes from leaking into later drawing.
        updateMatrix();
        canvas.save();
        drawContent(canvas, drawingPaint);
        canvas.restore();
    }

    protected abstract void drawContent(@NonNull Canvas canvas, @Nullable Paint drawingPaint);

    private void drawBorder(Canvas canvas) {
        // drawLines counts floats, so each call draws two segments. The first covers top-left to
        // top-right and bottom-right to bottom-left. The second covers top-right to bottom-right
        // and bottom-left to the pair in slots 8 and 9, which maps the content origin and so
        // closes the outline.
        matrix.mapPoints(mappableVisiblePoints, points);
        canvas.drawLines(mappableVisiblePoints, 0, 8, borderPaint);
        canvas.drawLines(mappableVisiblePoints, 2, 8, borderPaint);
    }

    public void setBorderPaint(@NonNull Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public abstract void loadContent(Context pContext, Runnable pOnSuccessRunnable);

    /**
     * Subclasses that hold bitmaps recycle them here; finalize calls it as a last resort.
     */
    public void release() {
        //may override this if needed
    }

    @NonNull
    public MotionConfig getEntity() {
        return entity;
    }

    @Override
    protected void finalize() throws Throwable {
        // release runs before super.finalize, and the finally block still runs the superclass step
        // if release throws.
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
