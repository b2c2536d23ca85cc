/*
 * Fills a ReactionViewHolder's image, count text and container fields from the row view by id and
 * clears them on unbind. Each lookup throws if the view is absent or of another type.
 */
package com.lorrera.app.thread.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class ReactionViewHolder_ViewBinding<T extends ReactionViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ReactionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.reactionImageView = Utils.findRequiredViewAsType(source, R.id.reaction_image_view, "field 'reactionImageView'", ImageView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.reaction_count_text_view, "field 'countTextView'", CustomFontTextView.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.reaction_container_layout, "field 'containerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second unbind fails here with "Bindings already
    // cleared."
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.reactionImageView = null;
    target.countTextView = null;
    target.containerLayout = null;

    this.target = null;
  }
}
