/*
 * Attaches and detaches the zoomedViewLayout field of a FullScreenMessageActivity. The constructor
 * finds the view by id in source and assigns it, and unbind clears the field and drops the target
 * reference.
 */
package com.lorrera.app.media;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.thread.ZoomedViewLayout;

public class FullScreenMessageActivity_ViewBinding<T extends FullScreenMessageActivity> implements Unbinder {
    protected T target;

    @UiThread public FullScreenMessageActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.zoomedViewLayout = Utils.findRequiredViewAsType(source, R.id.zoomed_view_layout, "field 'zoomedViewLayout'", ZoomedViewLayout.class);
    }

    @CallSuper
    @Override public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.zoomedViewLayout = null;

        this.target = null;
    }
}
