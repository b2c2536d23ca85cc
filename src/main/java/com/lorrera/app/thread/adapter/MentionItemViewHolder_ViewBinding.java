/*
 * Assigns the mention row's image, name text and top border, found under source, to the holder's
 * fields. unbind clears all three and then marks the binding as done. Each lookup names its field,
 * so a missing id or wrong view type can be traced back to that field.
 */
package com.lorrera.app.thread.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class MentionItemViewHolder_ViewBinding<T extends MentionItemViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MentionItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.mention_image_view, "field 'imageView'", ImageView.class);
        // The view must be a CustomFontTextView, not just any TextView, or the typed lookup fails.
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.mention_text_view, "field 'nameTextView'", CustomFontTextView.class);
        // The border is looked up untyped, since only its visibility is changed.
        target.topBorder = Utils.findRequiredView(source, R.id.top_border, "field 'topBorder'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a repeated call throws instead of clearing
        // anything twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.imageView = null;
            target.nameTextView = null;
            target.topBorder = null;
            this.target = null;
        }
    }
}
