package com.lorrera.app.video.info;

import android.support.annotation.as;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.lorrera.app.R;

/**
 * Wires the notification row's state label; a() clears it.
 */
public class ThreadInfoActivity$NotificationViewHolder_ViewBinding<T extends ThreadInfoActivity.NotificationViewHolder> implements Unbinder {
  protected T target;

  @as
  public ThreadInfoActivity$NotificationViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.state = e_2.b(source, R.id.state, "field 'state'", TextView.class);
  }

  @Override
  @android.support.annotation.i
  public void a() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.state = null;

    this.target = null;
  }
}
