/*
 * Finds the required reaction_type_image_view in the item view and stores it in the holder,
 * throwing when the id is missing.
 */
package com.lorrera.app.thread.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ReactionTypeViewHolder_ViewBinding<T extends ReactionTypeViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ReactionTypeViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.reactionTypeImageView = Utils.findRequiredViewAsType(source, R.id.reaction_type_image_view, "field 'reactionTypeImageView'", ImageView.class);
  }

  /**
   * Clears the field and the target, and throws if the bindings were already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.reactionTypeImageView = null;

    this.target = null;
  }
}
