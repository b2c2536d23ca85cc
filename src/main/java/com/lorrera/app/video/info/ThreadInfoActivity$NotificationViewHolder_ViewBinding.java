/*
 * Binds the notification row holder's state label by id in the constructor and clears it in
 * unbind. A second unbind throws because target is already null.
 */
package com.lorrera.app.video.info;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

/**
 * Wires the notification row's state label; unbind() clears it.
 */
public class ThreadInfoActivity$NotificationViewHolder_ViewBinding<T extends ThreadInfoActivity.NotificationViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ThreadInfoActivity$NotificationViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The label is required: the lookup fails if the layout has no view with this id.
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
  }

  @Override
  @android.support.annotation.CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.state = null;

    this.target = null;
  }
}
