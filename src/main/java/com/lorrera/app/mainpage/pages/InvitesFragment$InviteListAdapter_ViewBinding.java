/*
 * Connects the adapter's add-contacts handler. The constructor finds add_contacts_button in the
 * given view and sets a debouncing listener that calls addContactsClicked. unbind() removes that
 * listener and drops target, so a second call throws IllegalStateException.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class InvitesFragment$InviteListAdapter_ViewBinding<T extends InvitesFragment.InviteListAdapter> implements Unbinder {
  protected T target;

  private View addContactsView;

  @UiThread
  public InvitesFragment$InviteListAdapter_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_contacts_button, "method 'addContactsClicked'");
    addContactsView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addContactsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // No field of the adapter is bound, so only the listener and the stored view need clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    addContactsView.setOnClickListener(null);
    addContactsView = null;

    this.target = null;
  }
}
