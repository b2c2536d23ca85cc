/*
 * Binds InviteActivity's back button so that a debounced click calls target.onBackPressed, the
 * same path as the system back key. unbind clears that listener and the stored references, and
 * throws if it is called a second time.
 */
package com.lorrera.app.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  protected T target;

  private View backButtonView;

  @UiThread
  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks back_button, naming onBackPressed in the message.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
