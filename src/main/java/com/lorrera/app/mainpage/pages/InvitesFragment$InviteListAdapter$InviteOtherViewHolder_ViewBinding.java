/*
 * Connects a section header holder to its title and biline text views, which it finds by id in the
 * header view. unbind() nulls both fields and drops target, so a second call throws
 * IllegalStateException.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class InvitesFragment$InviteListAdapter$InviteOtherViewHolder_ViewBinding<T extends InvitesFragment.InviteListAdapter.InviteOtherViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public InvitesFragment$InviteListAdapter$InviteOtherViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Both ids are required, so the header layout must contain them or the lookup throws.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomFontTextView.class);
    target.bilineTextView = Utils.findRequiredViewAsType(source, R.id.biline, "field 'bilineTextView'", CustomFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.bilineTextView = null;

    this.target = null;
  }
}
