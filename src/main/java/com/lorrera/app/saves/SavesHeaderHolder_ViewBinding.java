/*
 * Connects SavesHeaderHolder to its views. The constructor looks up the title and subtitle ids in
 * the source view as CustomFontTextView and stores them on the target, and unbind clears them.
 */
package com.lorrera.app.saves;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class SavesHeaderHolder_ViewBinding<T extends SavesHeaderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SavesHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomFontTextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", CustomFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.subtitle = null;

    this.target = null;
  }
}
