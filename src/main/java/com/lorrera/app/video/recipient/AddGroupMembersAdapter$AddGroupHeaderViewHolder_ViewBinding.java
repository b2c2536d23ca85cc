/*
 * Butter Knife binding for the adapter's header holder. The constructor finds the title and biline
 * views in the source view and assigns them to the holder's fields. unbind sets those fields and
 * its own target to null, so a second unbind throws.
 */
package com.lorrera.app.video.recipient;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class AddGroupMembersAdapter$AddGroupHeaderViewHolder_ViewBinding <T extends AddGroupMembersAdapter.AddGroupHeaderViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public AddGroupMembersAdapter$AddGroupHeaderViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Throws when the view is missing or of another type, and the quoted field name labels
        // that error.
        target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomFontTextView.class);
        target.bilineTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.biline, "field 'bilineTextView'", CustomFontTextView.class);
    }

    // Clears the bound views
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.bilineTextView = null;

        this.target = null;
    }
}
