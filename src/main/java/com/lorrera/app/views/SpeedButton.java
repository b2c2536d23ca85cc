/*
 * An image button that steps the playback speed through 1x, 1.5x and 2x on each click, showing the
 * matching icon and a toast, storing the rate in preferences and posting a PlaybackSpeedEvent on
 * the EventBus. The starting speed comes from loadSavedSpeed, which consumes a one-time fast-mode
 * flag. PlaybackSpeeds.applySpeed sets a speed on an ExoPlayer while keeping pitch at 1.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.PlaybackSpeedEvent;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.PreferenceUtils;

public class SpeedButton extends AppCompatImageView implements View.OnClickListener {

  @DrawableRes
  int normalIconRes;
  @DrawableRes
  int halfSpeedIconRes;
  @DrawableRes
  int doubleSpeedIconRes;
  private float speed;

  public SpeedButton(Context context) {
    this(context, null);
  }

  public SpeedButton(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpeedButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Each icon is read from the SpeedButton styleable by index, with a default drawable when the
    // attribute is not set.
    final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpeedButton);

    normalIconRes     = array.getResourceId(1, R.drawable.ic_1_x);
    halfSpeedIconRes  = array.getResourceId(0, R.drawable.ic_1_5_x);
    doubleSpeedIconRes = array.getResourceId(2, R.drawable.ic_2_x);

    setOnClickListener(this);

    // updateIcon also writes the speed back to preferences, so the loaded value is stored again at
    // construction.
    speed = loadSavedSpeed(getContext());
    updateIcon();
  }

  @Override
  public void onClick(View v) {
    // Cycles 1x -> 1.5x -> 2x -> 1x
    if (speed == 1.0) {
      // Any stored speed other than 1.0 or 1.5, such as 2.0 or 0.75, falls through to 1.0. Exact
      // float comparison works because 1.0 and 1.5 are exactly representable and are only set from
      // literals.
      speed = 1.5F;
    } else if (speed == 1.5F) {
      speed = 2.0F;
    } else {
      speed = 1.0F;
    }

    updateIcon();
    // Listeners receive the new speed after the icon and the stored rate have been updated.
    EventBus.getInstance().post(new PlaybackSpeedEvent(speed));

    if (speed == 1.5F) {
      ToastModel.newBuilder()
          .setEmoji("\uD83D\uDC07")
          .setMessage(R.string.toast_speed_1_5x)
          .build()
          .show(getContext());
    } else if (speed == 2.0F) {
      ToastModel.newBuilder()
          .setEmoji("\uD83D\uDC06")
          .setMessage(R.string.toast_speed_2x)
          .build()
          .show(getContext());
    } else {
      ToastModel.newBuilder()
          .setEmoji("\uD83D\uDC22")
          .setMessage(R.string.toast_speed_1x)
          .build()
          .show(getContext());
    }
  }

  /**
   * Any speed that is neither 1.0 nor 1.5 shows the 2x icon. Each call also persists the speed.
   */
  void updateIcon() {
    if (speed == 1.0F) {
      setImageResource(normalIconRes);
    } else if (speed == 1.5F) {
      setImageResource(halfSpeedIconRes);
    } else {
      setImageResource(doubleSpeedIconRes);
    }
    PreferenceUtils.setPlayRate(getContext(), speed);
  }

  public static float loadSavedSpeed(Context context) {
    // The 1.5 default is returned only when the fast-mode flag was set.
    float speed = 1.5F;

    // While the fast-mode flag is set, switch it off once and store 1.5x as the rate
    if (PreferenceUtils.isFastMode(context)) {
      PreferenceUtils.setFastMode(context, false);
      PreferenceUtils.setPlayRate(context, 1.5F);
    } else {
      speed = PreferenceUtils.getPlayRate(context);
    }

    return speed;
  }

  public static class PlaybackSpeeds {
    public static void applySpeed(@Nullable ExoPlayer player, float speed) {
      if (player != null) {
        // Pitch stays at 1.0, so only tempo changes; a null player is ignored.
        player.setPlaybackParameters(new PlaybackParameters(speed, 1.0f));
      }
    }
  }
}
