package com.lorrera.app.camerakit.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.lorrera.app.utils.PreferenceUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * One-time hints: a tooltip beside an anchor view until the user has acknowledged it, which the
 * caller records with PreferenceUtils.setFlag under the same key.
 */
public class StickerTooltips {

  public enum Style {
    LIGHT
  }

  /**
   * Shows the hint unless prefKey's flag is set; returns the shown tooltip, or null.
   *
   * @param gravity side of the anchor, below it when null
   */
  @Nullable
  public static Tooltip.TooltipView show(@NonNull Activity activity, @NonNull Style style,
      @NonNull String prefKey, @StringRes int text, @NonNull View anchor,
      @Nullable Tooltip.Gravity gravity) {
    if (PreferenceUtils.getFlag(activity, prefKey)) {
      return null;
    }
    Tooltip.TooltipView tooltip = Tooltip.make(activity, new Tooltip.Builder(prefKey.hashCode())
        .anchor(anchor, gravity != null ? gravity : Tooltip.Gravity.BOTTOM)
        .text(activity.getString(text))
        .build());
    tooltip.show();
    return tooltip;
  }
}
