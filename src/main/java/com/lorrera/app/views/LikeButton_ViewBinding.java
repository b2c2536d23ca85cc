/*
 * Assigns LikeButton's textView and imageView from the views with ids text and image under the
 * source view; findRequiredViewAsType fails if either is absent or of the wrong type.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class LikeButton_ViewBinding<T extends LikeButton> implements Unbinder {
    protected T target;

    @UiThread
    public LikeButton_ViewBinding(T target, View source) {
        this.target = target;
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", CustomFontTextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled after the first unbind, so a second one throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.textView = null;
        target.imageView = null;
        this.target = null;
    }
}
