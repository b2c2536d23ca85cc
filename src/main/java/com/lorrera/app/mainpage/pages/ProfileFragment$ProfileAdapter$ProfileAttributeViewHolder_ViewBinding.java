/*
 * Fills the attribute holder's title and subtitle fields from its item view by resource id, and
 * clears them again on unbind. findRequiredViewAsType throws if a view is missing or has another
 * type, and its message names the field. unbind may run only once, because a second call finds no
 * target and throws.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

/**
 * Generic over the holder type, so the same binding works for the holder or any subclass of it.
 */
public class ProfileFragment$ProfileAdapter$ProfileAttributeViewHolder_ViewBinding<T extends ProfileFragment.ProfileAdapter.ProfileAttributeViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileFragment$ProfileAdapter$ProfileAttributeViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.attributeTitle = Utils.findRequiredViewAsType(source, R.id.profile_layout_attribute_title, "field 'attributeTitle'", CustomFontTextView.class);
    target.attributeSubtitle = Utils.findRequiredViewAsType(source, R.id.profile_layout_attribute_subtitle, "field 'attributeSubtitle'", CustomFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.attributeTitle = null;
    target.attributeSubtitle = null;

    // Dropping the target is what makes a second unbind fail the check above.
    this.target = null;
  }
}
