/*
 * Fills the avatar holder's image field from its item view by resource id, and nulls it again on
 * unbind. A missing view, or one that is not an ImageView, makes the lookup throw. unbind works
 * only once, because the cleared target makes a second call throw.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ProfileFragment$ProfileAdapter$ProfileAvatarViewHolder_ViewBinding<T extends ProfileFragment.ProfileAdapter.ProfileAvatarViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileFragment$ProfileAdapter$ProfileAvatarViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.profile_avatar_image, "field 'avatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;

    // Dropping the target marks this binding as cleared for the check above.
    this.target = null;
  }
}
