/*
 * Connects InviteActionDialog's four buttons to its click methods. The constructor looks up each
 * required view in source, keeps it in a field and attaches a DebouncingOnClickListener that calls
 * the matching method on target. unbind detaches those listeners and drops every reference; it
 * must follow construction and may run only once.
 */
package com.lorrera.app.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class InviteActionDialog_ViewBinding<T extends InviteActionDialog> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind treats null as its already-cleared marker.
   */
  protected T target;

  private View customContactView;

  private View googleContactsView;

  private View phoneContactsView;

  private View slackContactsView;

  @UiThread
  public InviteActionDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description names the bound
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.add_custom_contact, "method 'clickedCustomContact'");
    customContactView = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap calls
    // the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickedCustomContact();
      }
    });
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
    // A second unbind fails here rather than touching view fields that are already null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    customContactView.setOnClickListener(null);
    customContactView = null;
    googleContactsView.setOnClickListener(null);
    googleContactsView = null;
    phoneContactsView.setOnClickListener(null);
    phoneContactsView = null;
    slackContactsView.setOnClickListener(null);
    slackContactsView = null;

    this.target = null;
  }
}
