/*
 * Looks up the four views of one list row inside the row's view, assigns them to
 * GroupItemViewHolder's fields and clears them again on unbind. icon and employeePictureView use
 * the optional lookup, so they stay null in a layout that lacks them. title and subtitle must be
 * present, or the lookup throws.
 */
package com.lorrera.app.connector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureRoundedView;

public class TemplateGroupActivity$GroupItemViewHolder_ViewBinding<T extends TemplateGroupActivity.GroupItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TemplateGroupActivity$GroupItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.icon = Utils.findOptionalViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.employeePictureView = Utils.findOptionalViewAsType(source, R.id.employee_images, "field 'employeePictureView'", MultiEmployeePictureRoundedView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomFontTextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", CustomFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.employeePictureView = null;
    target.title = null;
    target.subtitle = null;

    this.target = null;
  }
}
