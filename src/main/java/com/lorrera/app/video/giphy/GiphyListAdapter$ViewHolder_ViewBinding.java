/*
 * Binds a GiphyListAdapter.ViewHolder's rootView and gifImageView to their views by id, and clears
 * both again on unbind.
 */
package com.lorrera.app.video.giphy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class GiphyListAdapter$ViewHolder_ViewBinding<T extends GiphyListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public GiphyListAdapter$ViewHolder_ViewBinding(T t, View view) {
        this.target = t;
        // Butterknife throws with the quoted field name if the view is missing or of another type.
        t.rootView = Utils.findRequiredViewAsType(view, R.id.root_view, "field 'rootView'", RelativeLayout.class);
        t.gifImageView = Utils.findRequiredViewAsType(view, R.id.gif_image_view, "field 'gifImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T t = this.target;
        // Target is nulled on the first unbind, so a second call lands here and throws.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.rootView = null;
        t.gifImageView = null;
        this.target = null;
    }
}
