/*
 * Fills SlideUpLayout's three bound fields from the source view and sends taps on the backdrop
 * view to onClickEmptyView. contentView is checked as a ViewGroup when looked up. unbind nulls the
 * fields, removes the click listener and clears the target, so a second call throws
 * IllegalStateException.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SlideUpLayout_ViewBinding<T extends SlideUpLayout> implements Unbinder {
  protected T target;

  private View emptyViewRef;

  @UiThread
  public SlideUpLayout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.navBarBackground = Utils.findRequiredView(source, R.id.nav_bar_background, "field 'navBarBackground'");
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", ViewGroup.class);
    // One lookup serves both the emptyView field and the click binding; the extra reference lets
    // unbind remove the listener after the field is nulled.
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'onClickEmptyView'");
    target.emptyView = view;
    emptyViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEmptyView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navBarBackground = null;
    target.contentView = null;
    target.emptyView = null;

    emptyViewRef.setOnClickListener(null);
    emptyViewRef = null;

    this.target = null;
  }
}
