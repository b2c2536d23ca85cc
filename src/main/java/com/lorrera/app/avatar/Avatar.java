package com.lorrera.app.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A person's initials in white over a background drawable, with an optional ring in the person's
 * colour along the edge (a circle). Used as an image placeholder while the real picture loads.
 */
public class Avatar extends Drawable {
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String text;
  private final int fontSize;
  private final int borderWidth;
  @Nullable private final Drawable background;

  private Avatar(Builder builder) {
    text = builder.text != null ? builder.text : "";
    fontSize = builder.fontSize;
    borderWidth = builder.borderWidth;
    background = builder.background;

    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    if (builder.typeface != null) {
      textPaint.setTypeface(builder.typeface);
    }
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(borderWidth);
    borderPaint.setColor(builder.color);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    Rect bounds = getBounds();
    if (background != null) {
      background.setBounds(bounds);
      background.draw(canvas);
    }
    if (borderWidth > 0) {
      float half = borderWidth / 2f;
      canvas.drawOval(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half, borderPaint);
    }
    // A font size of 0 fits the text to the avatar: 40 % of its smaller side.
    textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) * 0.4f);
    // Centres the text vertically: the baseline sits half the ascent+descent below the middle.
    float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
    canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
  }

  @Override
  public void setAlpha(int alpha) {
    textPaint.setAlpha(alpha);
    borderPaint.setAlpha(alpha);
    if (background != null) {
      background.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    textPaint.setColorFilter(colorFilter);
    borderPaint.setColorFilter(colorFilter);
    if (background != null) {
      background.setColorFilter(colorFilter);
    }
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  public static class Builder {
    private Typeface typeface;
    private int fontSize;
    private int borderWidth;
    private String text;
    @ColorInt private int color;
    private Drawable background;

    public Builder typeface(Typeface typeface) {
      this.typeface = typeface;
      return this;
    }

    /**
     * In pixels; 0 fits the text to the avatar's size.
     */
    public Builder fontSize(int fontSize) {
      this.fontSize = fontSize;
      return this;
    }

    /**
     * Width of the ring in pixels; 0 draws none.
     */
    public Builder borderWidth(int borderWidth) {
      this.borderWidth = borderWidth;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    /**
     * The ring's colour.
     */
    public Builder color(@ColorInt int color) {
      this.color = color;
      return this;
    }

    public Builder background(Drawable background) {
      this.background = background;
      return this;
    }

    public Avatar build() {
      return new Avatar(this);
    }
  }
}
