/*
 * Loads typefaces from the app's assets by path and keeps them in a shared map, so each font is
 * read once. If loading fails, it logs the error and returns null, and the next call tries again.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import com.lorrera.app.Logger;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
  public static final Map<String, Typeface> typefaces = new HashMap<>();

  public static Typeface loadTypeface(@NonNull Context context, @NonNull String fontPath) {
    Typeface tf = typefaces.get(fontPath);
    if (tf == null) {
      try {
        tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        typefaces.put(fontPath, tf);
      } catch (Exception e) {
        Logger.error("Could not get typeface: ", e);
      }
    }

    return tf;
  }
}
