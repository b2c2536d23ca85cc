/*
 * Wires InviteAddUserDialog. The constructor assigns the container and scroll view fields on
 * target and attaches debounced listeners that call saveClicked and cancelClicked. unbind nulls
 * those target fields, removes both listeners and clears its own references, failing if it has
 * already run.
 */
package com.lorrera.app.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class InviteAddUserDialog_ViewBinding<T extends InviteAddUserDialog> implements Unbinder {
  protected T target;

  private View saveButtonView;

  private View cancelButtonView;

  @UiThread
  public InviteAddUserDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a ViewGroup, so the container
    // field is set whenever binding succeeds.
    target.entryFieldContainer = Utils.findRequiredViewAsType(source, R.id.invite_dialog_entry_field_container, "field 'entryFieldContainer'", ViewGroup.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.invite_dialog_save_button, "method 'saveClicked'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_dialog_cancel_button, "method 'cancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clears the dialog's own fields too, so unbind belongs after the dialog's last use of them.
    target.entryFieldContainer = null;
    target.scrollView = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    this.target = null;
  }
}
