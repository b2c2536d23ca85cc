/*
 * Wires TemplateGroupActivity's back button, skip button and group list into its fields, and
 * routes clicks on the two buttons to onBackPressed and skipClicked through debouncing listeners.
 * unbind clears the fields, detaches both listeners and then nulls target, so a second unbind
 * throws IllegalStateException.
 */
package com.lorrera.app.connector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class TemplateGroupActivity_ViewBinding<T extends TemplateGroupActivity>
    implements Unbinder {
  protected T target;

  private View backButtonView;

  private View skipButtonView;

  @UiThread
  public TemplateGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackPressed'");
    // Kept both on the target and here; the local reference lets unbind remove the listener after
    // the target's field has been cleared.
    target.backButton = view;
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'skipClicked'");
    target.skipButton = view;
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skipClicked();
      }
    });
    // The list gets no listener, so it is only assigned here and set to null in unbind.
    target.groupList = Utils.findRequiredViewAsType(source, R.id.group_list, "field 'groupList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backButton = null;
    target.skipButton = null;
    target.groupList = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;

    this.target = null;
  }
}
