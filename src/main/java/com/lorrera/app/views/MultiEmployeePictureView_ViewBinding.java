/*
 * Assigns MultiEmployeePictureView's container, which must be a FrameLayout with id
 * multi_employee_picture_container, and roundedMask, any view with id rounded_mask, from under the
 * source view. unbind nulls both and throws on a second call.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class MultiEmployeePictureView_ViewBinding<T extends MultiEmployeePictureView> implements Unbinder {
    protected T target;

    @UiThread
    public MultiEmployeePictureView_ViewBinding(T target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.multi_employee_picture_container, "field 'container'", FrameLayout.class);
        target.roundedMask = Utils.findRequiredView(source, R.id.rounded_mask, "field 'roundedMask'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.container = null;
        target.roundedMask = null;

        this.target = null;
    }
}
