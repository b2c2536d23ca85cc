/*
 * Assigns UpdateLayout's view fields from its inflated layout. The constructor looks up each id
 * under source, checks the class wherever the field has a specific type, and writes straight into
 * the layout's package-visible fields. viewsToToggleOpacity receives a list of ten views that are
 * also bound one by one to their own fields. unbind nulls every field and may be called only once.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class UpdateLayout_ViewBinding<T extends UpdateLayout> implements Unbinder {
  /**
   * Refers to the layout until unbind runs; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public UpdateLayout_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different class, so a
    // changed layout fails at bind time with the field name in the message.
    target.counterView = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counterView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", CustomFontTextView.class);
    target.authorTextView = Utils.findRequiredViewAsType(source, R.id.author, "field 'authorTextView'", TextView.class);
    target.transcriptionTextView = Utils.findRequiredViewAsType(source, R.id.transcription, "field 'transcriptionTextView'", TextView.class);
    target.actionTextView = Utils.findRequiredViewAsType(source, R.id.action, "field 'actionTextView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
    // coverView, roundedMask, errorOverlay and unwatchedView are typed as plain View, so no class
    // check is needed for them.
    target.coverView = Utils.findRequiredView(source, R.id.update_cover, "field 'coverView'");
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.employee_image, "field 'pictureView'", MultiEmployeePictureView.class);
    target.videoThumbnailView = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoThumbnailView'", ImageView.class);
    target.roundedMask = Utils.findRequiredView(source, R.id.rounded_mask, "field 'roundedMask'");
    target.errorOverlay = Utils.findRequiredView(source, R.id.error_overlay, "field 'errorOverlay'");
    target.sendingProgressBar = Utils.findRequiredViewAsType(source, R.id.sending_progress_bar, "field 'sendingProgressBar'", HelpfulProgressView.class);
    target.unwatchedView = Utils.findRequiredView(source, R.id.unwatched, "field 'unwatchedView'");
    // The list holds the same view objects as the single fields; for example, R.id.counter appears
    // both here and in counterView. Its order follows the ids given to BindViews.
    target.viewsToToggleOpacity = Utils.listOf(
        Utils.findRequiredView(source, R.id.employee_image, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.counter, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.unwatched, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.update_cover, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.title, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.author, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.video_image, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.date, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.transcription, "field 'viewsToToggleOpacity'"),
        Utils.findRequiredView(source, R.id.action, "field 'viewsToToggleOpacity'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here instead of clearing fields that are already null.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");

    // No listeners were attached by this binding, so clearing the fields is all the undoing
    // needed.
    target.counterView = null;
    target.titleTextView = null;
    target.authorTextView = null;
    target.transcriptionTextView = null;
    target.actionTextView = null;
    target.dateTextView = null;
    target.coverView = null;
    target.pictureView = null;
    target.videoThumbnailView = null;
    target.roundedMask = null;
    target.errorOverlay = null;
    target.sendingProgressBar = null;
    target.unwatchedView = null;
    target.viewsToToggleOpacity = null;

      // Cleared last, so that any later unbind call hits the guard above.
      this.target = null;
  }
}
