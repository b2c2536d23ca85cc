package com.lorrera.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap with the given radius, inset by margin on every side. With
 * Corner.ALL and a radius of half the width, a square bitmap becomes a circle. Corner.LEFT rounds
 * only the two left corners.
 */
public class CircleTransform extends BitmapTransformation {

    private static final String ID = "com.lorrera.app.utils.CircleTransform";

    public enum Corner {
        ALL, LEFT
    }

    private final int radius;
    private final int margin;
    private final Corner corner;

    public CircleTransform(Context context, int radius, int margin) {
        this(context, radius, margin, Corner.ALL);
    }

    public CircleTransform(Context context, int radius, int margin, Corner corner) {
        this.radius = radius;
        this.margin = margin;
        this.corner = corner;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float right = width - margin;
        float bottom = height - margin;
        if (corner == Corner.LEFT) {
            // A rounded rect two radii wide covers the left corners; a plain rect covers the rest.
            canvas.drawRoundRect(new RectF(margin, margin, margin + radius * 2, bottom), radius, radius, paint);
            canvas.drawRect(new RectF(margin + radius, margin, right, bottom), paint);
        } else {
            canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform
                && ((CircleTransform) o).radius == radius
                && ((CircleTransform) o).margin == margin
                && ((CircleTransform) o).corner == corner;
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + corner).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + corner).getBytes(CHARSET));
    }
}
