/*
 * Assigns the add-reaction image found under source to the holder's field, and clears it again in
 * unbind.
 */
package com.lorrera.app.thread.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class AddReactionViewHolder_ViewBinding<T extends AddReactionViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public AddReactionViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Fails with the field name in the message if the id is missing or the view is not an
        // ImageView.
        target.addReactionImageView = Utils.findRequiredViewAsType(source, R.id.add_reaction_image_view, "field 'addReactionImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // Reached when unbind is called again after the field was already cleared.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.addReactionImageView = null;
            this.target = null;
        }
    }
}
