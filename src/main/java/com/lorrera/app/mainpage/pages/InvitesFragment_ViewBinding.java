/*
 * Binds InvitesFragment's view fields to views in a source layout and routes the add-contacts
 * button's clicks to the fragment. The constructor resolves seven fields by id and attaches one
 * debounced click listener, keeping that button in a field. unbind, callable once after
 * construction, nulls those fields, detaches the listener and drops the target.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.lorrera.app.R;
import com.lorrera.app.views.ConnectorTopToolbar;
import com.lorrera.app.views.FastScrollRecyclerView;

public class InvitesFragment_ViewBinding<T extends InvitesFragment> implements Unbinder {
  /**
   * Set from construction until unbind; null marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove its click listener, since the target has no field for this
   * view.
   */
  private View addContactsButtonView;

  /**
   * Each lookup is required and most are type-checked, so a layout lacking one of these ids, or
   * holding the wrong view class under it, makes the constructor throw IllegalStateException.
   */
  @UiThread
  public InvitesFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.inviteRecyclerView = Utils.findRequiredViewAsType(source, R.id.invite_contacts_list, "field 'inviteRecyclerView'", FastScrollRecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.import_progress_bar, "field 'progressBar'", AnimateHorizontalProgressBar.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", ViewGroup.class);
    target.connectorTopToolbar = Utils.findRequiredViewAsType(source, R.id.top_toolbar, "field 'connectorTopToolbar'", ConnectorTopToolbar.class);
    target.emptyState = Utils.findRequiredViewAsType(source, R.id.invite_empty_state, "field 'emptyState'", ViewGroup.class);
    target.toolbarMenu = Utils.findRequiredViewAsType(source, R.id.connector_toolbar_menu, "field 'toolbarMenu'", ViewGroup.class);
    target.fullscreenFtuxConnectContactsButton = Utils.findRequiredViewAsType(source, R.id.connect_contacts_button, "field 'fullscreenFtuxConnectContactsButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_contacts_button, "method 'clickedConnect'");
    addContactsButtonView = view;
    // Taps arriving before the debouncing listener re-enables itself are dropped, so a burst of
    // taps does not call clickedConnect once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickedConnect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a repeated call, since the first call left this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inviteRecyclerView = null;
    target.progressBar = null;
    target.progressContainer = null;
    target.connectorTopToolbar = null;
    target.emptyState = null;
    target.toolbarMenu = null;
    target.fullscreenFtuxConnectContactsButton = null;

    // Detaching the listener releases its captured reference to the fragment.
    addContactsButtonView.setOnClickListener(null);
    addContactsButtonView = null;

    this.target = null;
  }
}
