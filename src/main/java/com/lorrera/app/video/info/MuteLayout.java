/*
 * Mute-duration picker. Each of four buttons turns a click into an end time and posts it on the
 * shared EventBus along with the clicked view's id.
 */
package com.lorrera.app.video.info;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;

import org.joda.time.DateTime;

public class MuteLayout extends LinearLayout {
  public MuteLayout(Context context) {
    this(context, null);
  }

  public MuteLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MuteLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding after inflation connects the four buttons' clicks to onClick.
    ButterKnife.bind(this);
  }


  @OnClick({R.id.one_hour, R.id.three_hour, R.id.one_day, R.id.indefinitely})
  void onClick(View view) {
    DateTime muteUntil;
    switch (view.getId()) {
      case R.id.one_hour:
        muteUntil = DateTime.now().plusHours(1);
        break;
      case R.id.three_hour:
        // A three-hour click at 10:00 yields 13:00 the same day.
        muteUntil = DateTime.now().plusHours(3);
        break;
      case R.id.one_day:
        muteUntil = DateTime.now().plusDays(1);
        break;
      // Covers the indefinitely button and any other id: the current date and time moved to year
      // 9999.
      default:
        muteUntil = DateTime.now().withYear(9999);
        break;
    }


    // The id lets subscribers tell which option produced the time.
    EventBus.getInstance().post(new TimeResourceEvent(muteUntil, view.getId()));
  }
}
