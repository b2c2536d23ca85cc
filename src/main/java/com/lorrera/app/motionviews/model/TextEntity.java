package com.lorrera.app.motionviews.model;

import android.os.Parcel;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * A text sticker's place plus its text and how the text looks.
 */
public class TextEntity extends MotionConfig {

  public static final Creator<TextEntity> CREATOR = new Creator<TextEntity>() {
    @Override
    public TextEntity createFromParcel(Parcel in) {
      return new TextEntity(in);
    }

    @Override
    public TextEntity[] newArray(int size) {
      return new TextEntity[size];
    }
  };

  @NonNull private final CharSequence text;
  @NonNull private final TextStyle textStyle;

  public TextEntity(@NonNull CharSequence text, @NonNull TextStyle textStyle) {
    this.text = text;
    this.textStyle = textStyle;
  }

  protected TextEntity(Parcel in) {
    super(in);
    text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    textStyle = new TextStyle(in.readFloat(), in.readInt());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    TextUtils.writeToParcel(text, dest, flags);
    dest.writeFloat(textStyle.getSize());
    dest.writeInt(textStyle.getColor());
  }

  @NonNull
  public CharSequence getText() {
    return text;
  }

  @NonNull
  public TextStyle getTextStyle() {
    return textStyle;
  }

  /**
   * Text size as a fraction of the canvas width (0.05 on a 1080 px canvas is 54 px) and colour.
   */
  public static class TextStyle {
    private final float size;
    @ColorInt private final int color;

    public TextStyle(float size, @ColorInt int color) {
      this.size = size;
      this.color = color;
    }

    public float getSize() {
      return size;
    }

    @ColorInt
    public int getColor() {
      return color;
    }
  }
}
