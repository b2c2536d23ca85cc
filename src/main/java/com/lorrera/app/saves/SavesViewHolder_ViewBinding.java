/*
 * Connects SavesViewHolder to its layout. The constructor finds the thumbnail, title, subtitle and
 * date by id with their expected types, and the divider as a plain View, storing each on the
 * target; unbind nulls them all.
 */
package com.lorrera.app.saves;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SavesViewHolder_ViewBinding<T extends SavesViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SavesViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of these ids fails here rather than later
    // in bind.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'imageView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed; target is nulled at the end, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.title = null;
    target.subtitle = null;
    target.date = null;
    target.divider = null;

    this.target = null;
  }
}
