/*
 * Draws a bitmap fetched from imageUrl as a sticker, using the transform that Sticker builds from
 * the shared MotionConfig. setBitmap stores the image, works out the scale that fits it inside the
 * base box and fills in the corner points. Drawing and hit tests need that step to have run first.
 * A sticker rebuilt from a Parcel gets back only the URL, not the pixels. Until loadContent
 * finishes, its bitmap is null, drawing is skipped and both content sizes read 0.
 */
package com.lorrera.app.motionviews.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorrera.app.motionviews.model.MotionConfig;

public class ImageSticker extends Sticker {

    public static final Creator<ImageSticker> CREATOR = new Creator<ImageSticker>() {
        @Override
        public ImageSticker createFromParcel(Parcel in) {
            return new ImageSticker(in);
        }

        @Override
        public ImageSticker[] newArray(int size) {
            return new ImageSticker[size];
        }
    };

    /**
     * Written to the parcel, and the only way a restored sticker can fetch its image again.
     */
    @NonNull
    private final String imageUrl;

    @Nullable
    private Bitmap bitmap;

    public ImageSticker(@NonNull MotionConfig entity, @NonNull String imageUrl, @NonNull Bitmap bitmap, @IntRange(from = 1) int baseWidth, @IntRange(from = 1) int baseHeight) {
        super(entity, baseWidth, baseHeight);
        this.imageUrl = imageUrl;
        setBitmap(bitmap);
    }

    /**
     * The fit scale is the smaller of the two ratios, so the whole image stays inside baseWidth by
     * baseHeight. For a 1080x1920 base and a 540x480 bitmap the ratios are 2.0 and 4.0, so scale
     * is 2.0. The corners are stored clockwise from the top left in content pixels, and slots 8
     * and 9 stay at 0,0.
     */
    private void setBitmap(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
        final float w = bitmap.getWidth();
        final float h = bitmap.getHeight();
        scale = Math.min(baseWidth * 1.0f / w, baseHeight * 1.0f / h);
        points[0] = 0f;                 points[1] = 0f;
        points[2] = w;                  points[3] = 0f;
        points[4] = w;                  points[5] = h;
        points[6] = 0f;                 points[7] = h;
        points[8] = 0f;                 points[8] = 0f;
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, @Nullable Paint drawingPaint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, drawingPaint);
        }
    }

    @Override
    public int getContentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getContentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * Called by owners and also from Sticker.finalize; the isRecycled check keeps a second call
     * from recycling the bitmap again.
     */
    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The callback runs only when Glide delivers a bitmap. On failure the listener returns false
     * and nothing here calls back, so the caller gets no signal. Returning false from
     * onResourceReady lets Glide pass the resource on to its target as usual. submit() starts the
     * request without a view.
     */
    @Override
    public void loadContent(Context context, final Runnable callback) {
        Glide.with(context).asBitmap().load(imageUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                setBitmap(resource);
                callback.run();
                return false;
            }
        }).submit();
    }

    /**
     * Reads in the same order writeToParcel writes: Sticker's state first, then the URL.
     */
    ImageSticker(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageUrl);
    }
}
