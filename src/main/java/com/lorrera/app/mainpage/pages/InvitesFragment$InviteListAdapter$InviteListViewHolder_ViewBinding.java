/*
 * Connects one invite row holder to its views. The constructor looks up six ids in the row view,
 * stores five of the views in the holder's fields, and gives click listeners to the invite button,
 * the profile image and the cell content area; each listener calls inviteButtonClicked,
 * onInviteProfileImageCellClicked or onInviteCellClicked on the holder. unbind() clears the holder
 * fields, removes the three listeners and drops target. Utils.findRequiredView throws for an id
 * that the row view lacks, so the row layout must contain all six.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class InvitesFragment$InviteListAdapter$InviteListViewHolder_ViewBinding<T extends InvitesFragment.InviteListAdapter.InviteListViewHolder> implements Unbinder {
  /**
   * The holder being bound; it is null after unbind().
   */
  protected T target;

  /**
   * These three fields keep the clickable views so that unbind() can remove their listeners later.
   */
  private View inviteButtonView;

  private View profileImageView;

  private View cellContentView;

  @UiThread
  public InvitesFragment$InviteListAdapter$InviteListViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.invite_list_item_container, "field 'container'", ViewGroup.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.invite_list_item_title, "field 'itemTitle'", CustomFontTextView.class);
    target.itemSubtitle = Utils.findRequiredViewAsType(source, R.id.invite_list_item_subtitle, "field 'itemSubtitle'", CustomFontTextView.class);
    view = Utils.findRequiredView(source, R.id.invite_list_invite_button, "field 'inviteButton' and method 'inviteButtonClicked'");
    target.inviteButton = Utils.castView(view, R.id.invite_list_invite_button, "field 'inviteButton'", CustomFontTextView.class);
    inviteButtonView = view;
    // A DebouncingOnClickListener ignores further taps until its re-enable step runs on the main
    // thread, so a quick double tap calls the holder method once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profileImageView' and method 'onInviteProfileImageCellClicked'");
    target.profileImageView = Utils.castView(view, R.id.profile_image, "field 'profileImageView'", ImageView.class);
    profileImageView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInviteProfileImageCellClicked();
      }
    });
    // This view only gets a listener; no holder field refers to it.
    view = Utils.findRequiredView(source, R.id.invite_cell_content_layout, "method 'onInviteCellClicked'");
    cellContentView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInviteCellClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target null and throws here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.itemTitle = null;
    target.itemSubtitle = null;
    target.inviteButton = null;
    target.profileImageView = null;

    inviteButtonView.setOnClickListener(null);
    inviteButtonView = null;
    profileImageView.setOnClickListener(null);
    profileImageView = null;
    cellContentView.setOnClickListener(null);
    cellContentView = null;

    this.target = null;
  }
}
