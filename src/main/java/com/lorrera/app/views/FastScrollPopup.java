package com.lorrera.app.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;

import com.lorrera.app.utils.DimensionUtils;

/**
 * The rounded square beside the fast-scroll thumb that shows the current section name.
 */
public class FastScrollPopup {

    private final Resources res;
    private final FastScrollRecyclerView recyclerView;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Rect bounds = new Rect();
    private final Rect invalidateRect = new Rect();
    private final Rect textBounds = new Rect();
    private final RectF backgroundRect = new RectF();

    private int backgroundSize;
    private int alignment = FastScroller.Alignment.ALIGN_START;
    private String sectionName = "";
    private boolean visible;

    public FastScrollPopup(Resources res, FastScrollRecyclerView recyclerView) {
        this.res = res;
        this.recyclerView = recyclerView;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBackgroundColor(@ColorInt int color) {
        backgroundPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        recyclerView.invalidate(bounds);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        recyclerView.invalidate(bounds);
    }

    public void setBackgroundSize(int size) {
        backgroundSize = size;
        recyclerView.invalidate(bounds);
    }

    /**
     * ALIGN_START lines the popup's top up with the thumb's top, ALIGN_END its bottom with the
     * thumb's bottom.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            recyclerView.invalidate(bounds);
        }
    }

    public void setText(String sectionName) {
        if (!sectionName.equals(this.sectionName)) {
            this.sectionName = sectionName;
            recyclerView.invalidate(bounds);
        }
    }

    /**
     * Moves the popup next to a thumb whose top is at thumbY and returns the area to repaint: the
     * old and the new place together.
     */
    public Rect getBounds(FastScrollRecyclerView recyclerView, int thumbY) {
        invalidateRect.set(bounds);

        int margin = DimensionUtils.dpToPx(res, 24);
        int thumbHeight = DimensionUtils.dpToPx(res, 48);
        int left = DimensionUtils.isRtl(res) ? margin : recyclerView.getWidth() - margin - backgroundSize;
        int top = alignment == FastScroller.Alignment.ALIGN_END
                ? thumbY + thumbHeight - backgroundSize : thumbY;
        top = Math.max(0, Math.min(top, recyclerView.getHeight() - backgroundSize));
        bounds.set(left, top, left + backgroundSize, top + backgroundSize);

        invalidateRect.union(bounds);
        return invalidateRect;
    }

    public void draw(Canvas canvas) {
        if (!visible || sectionName.isEmpty() || bounds.isEmpty()) {
            return;
        }
        backgroundRect.set(bounds);
        float radius = backgroundSize / 4f;
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);

        textPaint.getTextBounds(sectionName, 0, sectionName.length(), textBounds);
        canvas.drawText(sectionName, bounds.exactCenterX(),
                bounds.exactCenterY() + textBounds.height() / 2f, textPaint);
    }
}
