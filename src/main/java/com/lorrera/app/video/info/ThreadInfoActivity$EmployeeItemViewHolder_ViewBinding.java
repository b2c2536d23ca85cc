/*
 * Connects an employee row holder to its inflated view. The constructor looks up each required
 * view by id and stores it on the holder. It also gives the remove checkbox a checked-change
 * listener that calls the holder's onChecked. The checkbox view is kept in a field so unbind can
 * detach that listener. unbind may run only once, since a second call finds target null and
 * throws.
 */
package com.lorrera.app.video.info;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.MultiEmployeePictureView;

/**
 * Wires the member row's views and routes checkbox changes to onChecked; unbind() undoes all of it.
 */
public class ThreadInfoActivity$EmployeeItemViewHolder_ViewBinding<T extends ThreadInfoActivity.EmployeeItemViewHolder> implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  private View viewRemoveCheckbox;

  @UiThread
  public ThreadInfoActivity$EmployeeItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.employeePictureView = Utils.findRequiredViewAsType(source, R.id.employee_image, "field 'employeePictureView'", MultiEmployeePictureView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // One lookup serves both the field and the listener, so the same view is cast, stored on the
    // holder and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.remove_checkbox, "field 'checkBox' and method 'onChecked'");
    target.checkBox = Utils.castView(view, R.id.remove_checkbox, "field 'checkBox'", CheckBox.class);
    viewRemoveCheckbox = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChecked(p0, p1);
      }
    });
    target.textContainer = Utils.findRequiredView(source, R.id.text_container, "field 'textContainer'");
  }

  @Override
  @android.support.annotation.CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.employeePictureView = null;
    target.name = null;
    target.title = null;
    target.checkBox = null;
    target.textContainer = null;

    ((CompoundButton) viewRemoveCheckbox).setOnCheckedChangeListener(null);
    // The checkbox listener has just been removed, so later changes no longer reach onChecked on a
    // holder whose views are cleared.
    viewRemoveCheckbox = null;

    this.target = null;
  }
}
