/*
 * Binds the access button's click to onAccessButtonClick through a debouncing listener and undoes
 * that wiring on unbind.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class AllowAccessLayoutView_ViewBinding<T extends AllowAccessLayoutView> implements Unbinder {
  protected T target;

  private View accessButtonView;

  @UiThread
  public AllowAccessLayoutView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks access_button, so binding fails at construction
    // rather than on the first click.
    view = Utils.findRequiredView(source, R.id.access_button, "method 'onAccessButtonClick'");
    accessButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAccessButtonClick(clickedView);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    accessButtonView.setOnClickListener(null);
    accessButtonView = null;

    this.target = null;
  }
}
