/*
 * Binds ReactionsView's recycler_view child into its recyclerView field on construction; the
 * lookup throws when the view is missing or is not a RecyclerView. unbind nulls the field and the
 * target, and a second unbind throws.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ReactionsView_ViewBinding<T extends ReactionsView> implements Unbinder {
    protected T target;

    @UiThread
    public ReactionsView_ViewBinding(T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;

        this.target = null;
    }
}
