/*
 * Renders a TextEntity's text into an offscreen bitmap and draws that bitmap through Sticker's
 * matrix. updateBitmap rebuilds the bitmap at construction and on refresh. It renders the text,
 * recycles the old bitmap when a new one was allocated and resets the fit scale and corner points.
 * On refresh it also moves the sticker so its center stays put. The content exists once the
 * sticker is built, so loadContent just runs its callback. The bitmap itself goes into the parcel,
 * so a restored sticker can draw without rendering again.
 */
package com.lorrera.app.motionviews.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lorrera.app.motionviews.model.MotionConfig;
import com.lorrera.app.motionviews.model.TextEntity;

public class TextSticker extends Sticker {

    public static final Creator<TextSticker> CREATOR =  new Creator<TextSticker>() {
        @Override
        public TextSticker createFromParcel(Parcel in) {
           return new TextSticker(in);
        }

        @Override
        public TextSticker[] newArray(int size) {
            return new TextSticker[size];
        }
    };

    /**
     * Set by a field initializer, which runs right after the super constructor and so before
     * updateBitmap in the constructor body needs it.
     */
    private final TextPaint textPaint = createTextPaint();

    @Nullable
    private Bitmap bitmap;

    @Override
    @NonNull
    public MotionConfig getEntity() {
        return getTextEntity();
    }

    public TextSticker(@NonNull TextEntity entity, @IntRange(from = 1) int baseWidth, @IntRange(from = 1) int baseHeight) {
        super(entity, baseWidth, baseHeight);
        updateBitmap(false);
    }

    @Override
    public int getContentWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    @Override
    public int getContentHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    @Override
    public void loadContent(Context pContext, Runnable pOnSuccessRunnable) {
        //since we already have a bitmap, we don't need to implement this
        pOnSuccessRunnable.run();
    }

    /**
     * Call after changing the entity's text or style; keeping the center stops the sticker from
     * jumping when its height changes.
     */
    public void refresh() {
        updateBitmap(true);
    }

    private static TextPaint createTextPaint() {
        return new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    }

    private void updateBitmap(boolean pKeepCentered) {
        // Captured before the swap, so it uses the old content size. In the constructor the bitmap
        // is still null, so this is just the entity's origin.
        final PointF center = getCenter();
        final Bitmap oldBitmap = bitmap;
        bitmap = renderTextBitmap(getTextEntity(), this.bitmap);

        // A reused bitmap is the same object as the old one and must not be recycled.
        if (oldBitmap != null && oldBitmap != bitmap) {
            if (!oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }

        final float w = this.bitmap.getWidth();
        final float h = this.bitmap.getHeight();
        // The rendered bitmap is always baseWidth wide, so this fit scale comes out as 1.
        scale = baseWidth * 1.0f / w;
        points[0] = 0f;                 points[1] = 0f;
        points[2] = w;                  points[3] = 0f;
        points[4] = w;                  points[5] = h;
        points[6] = 0f;                 points[7] = h;
        points[8] = 0f;                 points[8] = 0f;

        if (pKeepCentered) {
            moveCenterTo(center);
        }
    }

    // Renders the entity's text centered into a bitmap, reusing the given one when its size fits
    @NonNull
    private Bitmap renderTextBitmap(@NonNull TextEntity pTextEntity, @Nullable Bitmap pReuseBitmap) {
        // The layout width, and so the bitmap width, is the full base width. Text size is the
        // style's size as a fraction of that width; for example, 0.05 times 1080 gives 54 pixels.
        final int padding = baseWidth;
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(pTextEntity.getTextStyle().getSize() * baseWidth);
        textPaint.setColor(pTextEntity.getTextStyle().getColor());
        final StaticLayout staticLayout = new StaticLayout(pTextEntity.getText(), textPaint, padding, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, true);
        final int h1 = staticLayout.getHeight();

        // The bitmap is at least 13 percent of baseHeight tall, or the text height if that is
        // larger, truncated to int. With baseHeight 1000 and a 60 pixel layout, h2 is 130.
        final int h2 = (int) ((baseHeight * Math.max(0.13f, (1f * h1 / baseHeight))));
        final Bitmap result;
        // Reuse needs an exact size match. The reused pixels are cleared to transparent so old
        // text doesn't show through.
        if (pReuseBitmap != null && pReuseBitmap.getWidth() == padding && pReuseBitmap.getHeight() == h2) {
            result = pReuseBitmap;
            result.eraseColor(Color.TRANSPARENT);
        } else {
            result = Bitmap.createBitmap(padding, h2, Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(result);
        canvas.save();
        // Centers shorter text vertically. In the example above the shift is (130 - 60) / 2, which
        // is 35 pixels with integer division.
        if (h1 < h2) {
            canvas.translate(0, (h2 - h1) / 2);
        }

        staticLayout.draw(canvas);
        canvas.restore();

        return result;
    }

    @NonNull
    public TextEntity getTextEntity() {
        return (TextEntity) entity;
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @Nullable Paint drawingPaint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, drawingPaint);
        }
    }

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Restores the bitmap after Sticker's fields, matching the order writeToParcel writes.
     */
    TextSticker(Parcel in) {
        super(in);
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(bitmap, flags);
    }
}
