/*
 * Glide bitmap transformation that scales any image at least 100 pixels wide down to exactly 100
 * pixels wide, keeping its aspect ratio, and returns narrower images unchanged. The requested
 * output width and height are not used.
 */
package com.lorrera.app.video.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class WidthLimitTransformation extends BitmapTransformation {

  private Context context;

  public WidthLimitTransformation(Context context) {
    this.context = context;
  }

  @Override
  protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
    Bitmap b = toTransform;
    int imgWidth = b.getWidth();
    int imgHeight = b.getHeight();
    //targeting width
    int width = 100;
    if (imgWidth >= width) {
      // Height scales by the same factor as the width, e.g. 400x300 becomes 100x75, and the float
      // cast keeps the ratio from truncating to zero.
      int newHeight = (int) ((float) width / imgWidth * imgHeight);

      b = Bitmap.createScaledBitmap(b, width, newHeight, false);

    }

    return b;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

  }
}
