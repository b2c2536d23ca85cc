/*
 * Connects MessageDetailsRowViewHolder's six fields to views found by id in the row and fails if
 * any id is missing or has another type; unbind nulls them all. Unbind works only once, because it
 * clears the target reference at the end and a second call then throws.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class MessageDetailsRowViewHolder_ViewBinding<T extends MessageDetailsRowViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageDetailsRowViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The root is cast to ViewGroup, so a row layout whose root entry is a plain view fails here.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.message_detail_row, "field 'rootView'", ViewGroup.class);
    target.viewerImageView = Utils.findRequiredViewAsType(source, R.id.viewer_image, "field 'viewerImageView'", ImageView.class);
    target.viewerNameView = Utils.findRequiredViewAsType(source, R.id.viewer_name, "field 'viewerNameView'", CustomFontTextView.class);
    target.reactionView1 = Utils.findRequiredViewAsType(source, R.id.reaction1, "field 'reactionView1'", ImageView.class);
    target.reactionView2 = Utils.findRequiredViewAsType(source, R.id.reaction2, "field 'reactionView2'", ImageView.class);
    target.reactionView3 = Utils.findRequiredViewAsType(source, R.id.reaction3, "field 'reactionView3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.viewerImageView = null;
    target.viewerNameView = null;
    target.reactionView1 = null;
    target.reactionView2 = null;
    target.reactionView3 = null;

    this.target = null;
  }
}
