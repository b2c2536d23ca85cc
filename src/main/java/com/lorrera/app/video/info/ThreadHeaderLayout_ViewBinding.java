/*
 * Assigns a ThreadHeaderLayout's title and picture container from its layout by id and type, and
 * nulls them on unbind; no listeners are involved, and a second unbind throws.
 */
package com.lorrera.app.video.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ThreadHeaderLayout_ViewBinding<T extends ThreadHeaderLayout> implements Unbinder {
  protected T target;

  @UiThread
  public ThreadHeaderLayout_ViewBinding(T target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or of the wrong type, so the layout must contain
    // both views.
    target.picsContainer = Utils.findRequiredViewAsType(source, R.id.pics_container, "field 'picsContainer'", ViewGroup.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.picsContainer = null;
    target.titleView = null;

    this.target = null;
  }
}
