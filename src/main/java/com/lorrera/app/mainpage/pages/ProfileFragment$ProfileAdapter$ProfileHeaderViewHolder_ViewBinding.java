/*
 * Binds the header holder's name, title and edit button fields by resource id and routes clicks on
 * the edit button to the holder's clickedEdit. unbind nulls the fields, removes the click listener
 * and drops the target, so it can run only once.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class ProfileFragment$ProfileAdapter$ProfileHeaderViewHolder_ViewBinding<T extends ProfileFragment.ProfileAdapter.ProfileHeaderViewHolder> implements Unbinder {
  protected T target;

  private View editButtonView;

  @UiThread
  public ProfileFragment$ProfileAdapter$ProfileHeaderViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_header_name, "field 'profileName'", CustomFontTextView.class);
    target.profileTitle = Utils.findRequiredViewAsType(source, R.id.profile_header_title, "field 'profileTitle'", CustomFontTextView.class);
    View view;
    // One lookup serves both the editButton field and the click handler. The view is kept in
    // editButtonView so unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.profile_header_edit_button, "field 'editButton' and method 'clickedEdit'");
    target.editButton = Utils.castView(view, R.id.profile_header_edit_button, "field 'editButton'", CustomFontTextView.class);
    editButtonView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a
    // double tap calls clickedEdit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickedEdit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileName = null;
    target.profileTitle = null;
    target.editButton = null;

    // Removing the listener stops it calling clickedEdit on a holder whose fields are now null.
    editButtonView.setOnClickListener(null);
    editButtonView = null;

    this.target = null;
  }
}
