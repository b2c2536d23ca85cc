/*
 * Binds the fragment's recycler view and top toolbar fields from the inflated layout by resource
 * id, and throws if either view is missing or has another type. ProfileFragment gets this object
 * from ButterKnife.bind in onCreateView and calls unbind in onDestroyView, which nulls both
 * fields. A second unbind throws.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.ConnectorTopToolbar;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.profile_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.topToolbar = Utils.findRequiredViewAsType(source, R.id.top_toolbar, "field 'topToolbar'", ConnectorTopToolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.topToolbar = null;

    // Dropping the target is what makes a repeated unbind fail the check above.
    this.target = null;
  }
}
