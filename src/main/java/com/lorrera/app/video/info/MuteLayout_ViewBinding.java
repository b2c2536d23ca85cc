/*
 * Routes clicks on the four mute-duration buttons of a MuteLayout to its onClick, passing the
 * clicked view so onClick can switch on its id. No fields of the target are set; the four views
 * are held here only so unbind can remove their listeners, and unbind throws if called twice.
 */
package com.lorrera.app.video.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class MuteLayout_ViewBinding<T extends MuteLayout> implements Unbinder {
  protected T target;

  private View oneHourView;

  private View threeHourView;

  private View oneDayView;

  private View indefinitelyView;

  @UiThread
  public MuteLayout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.one_hour, "method 'onClick'");
    oneHourView = view;
    // Each button gets a separate debounced listener instance, but all four call the same target
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_hour, "method 'onClick'");
    threeHourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.one_day, "method 'onClick'");
    oneDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.indefinitely, "method 'onClick'");
    indefinitelyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local is read only to detect a repeated unbind.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing listeners drops the anonymous classes' references to the target, and nulling the
    // fields releases the views.
    oneHourView.setOnClickListener(null);
    oneHourView = null;
    threeHourView.setOnClickListener(null);
    threeHourView = null;
    oneDayView.setOnClickListener(null);
    oneDayView = null;
    indefinitelyView.setOnClickListener(null);
    indefinitelyView = null;

    this.target = null;
  }
}
