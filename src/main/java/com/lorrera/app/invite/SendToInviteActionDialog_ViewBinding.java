/*
 * Attaches debounced click listeners to SendToInviteActionDialog's three buttons, each calling the
 * matching click method on target. The views are kept so that unbind can remove the listeners,
 * clear the references and refuse a second call.
 */
package com.lorrera.app.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SendToInviteActionDialog_ViewBinding<T extends SendToInviteActionDialog> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings are gone.
   */
  protected T target;

  private View googleContactsView;

  private View phoneContactsView;

  private View slackContactsView;

  @UiThread
  public SendToInviteActionDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Only three ids are looked up, so a layout without add_custom_contact still binds here.
    view = Utils.findRequiredView(source, R.id.add_google_contacts, "method 'clickedGoogleContacts'");
    googleContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickedGoogleContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_phone_contacts, "method 'clickedPhoneContacts'");
    phoneContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickedPhoneContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_slack_contacts, "method 'clickedSlackContacts'");
    slackContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickedSlackContacts();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind lands here, after the view fields have already been nulled.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Each listener is removed before its view is dropped, so the view no longer reaches target
    // through that listener.
    googleContactsView.setOnClickListener(null);
    googleContactsView = null;
    phoneContactsView.setOnClickListener(null);
    phoneContactsView = null;
    slackContactsView.setOnClickListener(null);
    slackContactsView = null;

    this.target = null;
  }
}
