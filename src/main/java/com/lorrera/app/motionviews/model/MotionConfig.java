package com.lorrera.app.motionviews.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a sticker sits on its canvas: the top-left corner as fractions of the canvas size (x = 0.5
 * is half the width), the rotation in degrees about its centre, its scale and whether it is
 * mirrored.
 */
public class MotionConfig implements Parcelable {
  /**
   * A new sticker covers this share of the size that fits it into the canvas.
   */
  public static final float INITIAL_SCALE = 0.4f;
  public static final float MIN_SCALE = 0.1f;
  public static final float MAX_SCALE = 4f;

  public static final Creator<MotionConfig> CREATOR = new Creator<MotionConfig>() {
    @Override
    public MotionConfig createFromParcel(Parcel in) {
      return new MotionConfig(in);
    }

    @Override
    public MotionConfig[] newArray(int size) {
      return new MotionConfig[size];
    }
  };

  private float x;
  private float y;
  private float rotation;
  private float scale = INITIAL_SCALE;
  private boolean flipped;

  public MotionConfig() {
  }

  protected MotionConfig(Parcel in) {
    x = in.readFloat();
    y = in.readFloat();
    rotation = in.readFloat();
    scale = in.readFloat();
    flipped = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(x);
    dest.writeFloat(y);
    dest.writeFloat(rotation);
    dest.writeFloat(scale);
    dest.writeByte((byte) (flipped ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public float getRotation() {
    return rotation;
  }

  public float getScale() {
    return scale;
  }

  public boolean isFlipped() {
    return flipped;
  }

  /**
   * Moves by fractions of the canvas size.
   */
  public void postTranslate(float dx, float dy) {
    x += dx;
    y += dy;
  }

  /**
   * Multiplies the scale, kept between MIN_SCALE and MAX_SCALE.
   */
  public void postScale(float factor) {
    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
  }

  /**
   * Turns clockwise by the degrees (counter-clockwise when negative), kept within ±360.
   */
  public void postRotate(float degrees) {
    rotation = (rotation + degrees) % 360f;
  }
}
