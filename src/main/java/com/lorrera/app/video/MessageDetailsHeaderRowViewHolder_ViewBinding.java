/*
 * Connects MessageDetailsHeaderRowViewHolder's fields to the views in a row: the constructor finds
 * each required view by id and casts it to the field's type, and unbind sets every field back to
 * null. No click listeners are attached, so unbind only drops references.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class MessageDetailsHeaderRowViewHolder_ViewBinding<T extends MessageDetailsHeaderRowViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageDetailsHeaderRowViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view has another
    // type.
    target.ownerImageView = Utils.findRequiredViewAsType(source, R.id.owner_image, "field 'ownerImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'nameTextView'", CustomFontTextView.class);
    target.createDateTextView = Utils.findRequiredViewAsType(source, R.id.create_date, "field 'createDateTextView'", CustomFontTextView.class);
    target.transcriptionKeywordsTextView = Utils.findRequiredViewAsType(source, R.id.transcript_title, "field 'transcriptionKeywordsTextView'", CustomFontTextView.class);
    target.transcriptionTextView = Utils.findRequiredViewAsType(source, R.id.transcript_text, "field 'transcriptionTextView'", CustomFontTextView.class);
    target.viewedByTextView = Utils.findRequiredViewAsType(source, R.id.viewed_by, "field 'viewedByTextView'", CustomFontTextView.class);
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'viewCount'", CustomFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ownerImageView = null;
    target.nameTextView = null;
    target.createDateTextView = null;
    target.transcriptionKeywordsTextView = null;
    target.transcriptionTextView = null;
    target.viewedByTextView = null;
    target.viewCount = null;

    this.target = null;
  }
}
