/*
 * Binds VideoRecipientViewHolder's fields to views found in a row and routes clicks. The picture
 * is found optionally, while name, title and checkbox are required. The checkbox and the row root
 * both call onCheckboxClicked through a debouncing listener. unbind clears the fields, detaches
 * both listeners and drops the target, and a second call throws IllegalStateException.
 */
package com.lorrera.app.video.recipient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureView;

public class VideoRecipientViewHolder_ViewBinding<T extends VideoRecipientViewHolder> implements Unbinder {
  protected T target;

  /**
   * Both clicked views are kept so unbind can detach their listeners.
   */
  private View checkboxView;

  private View rootView;

  @UiThread
  public VideoRecipientViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Null when absent from the layout, which the holder allows for.
    target.recipientPicture = Utils.findOptionalViewAsType(source, R.id.employee_image, "field 'recipientPicture'", MultiEmployeePictureView.class);
    target.recipientName = Utils.findRequiredViewAsType(source, R.id.name, "field 'recipientName'", CustomFontTextView.class);
    target.recipientTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'recipientTitle'", CustomFontTextView.class);
    view = Utils.findRequiredView(source, R.id.video_recipient_checkbox, "field 'recipientCheckbox' and method 'onCheckboxClicked'");
    target.recipientCheckbox = Utils.castView(view, R.id.video_recipient_checkbox, "field 'recipientCheckbox'", CheckBox.class);
    checkboxView = view;
    // The debounce ignores a rapid second click, so one tap toggles only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckboxClicked();
      }
    });
    // The row root has no field; it only forwards clicks to the same handler.
    view = Utils.findRequiredView(source, R.id.root_view, "method 'onCheckboxClicked'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckboxClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Fails fast on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recipientPicture = null;
    target.recipientName = null;
    target.recipientTitle = null;
    target.recipientCheckbox = null;

    checkboxView.setOnClickListener(null);
    checkboxView = null;
    rootView.setOnClickListener(null);
    rootView = null;

    this.target = null;
  }
}
