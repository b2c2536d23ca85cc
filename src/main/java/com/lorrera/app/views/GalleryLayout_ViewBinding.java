/*
 * Binds GalleryLayout's three view fields and the close button's click handler from a source view
 * by id, and undoes this in unbind. The description strings name the member in the error raised
 * when a required view is missing. The close click goes through ButterKnife's debouncing listener,
 * so near-simultaneous repeat clicks call closePhotoLibraryClicked only once.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class GalleryLayout_ViewBinding<T extends GalleryLayout> implements Unbinder {

    protected T target;

    /**
     * Kept so unbind can remove its click listener.
     */
    private View closeButton;

    @UiThread
    public GalleryLayout_ViewBinding(T target, View source) {
        this.target = target;

        target.backgroudOpaqueView = Utils.findRequiredView(source, R.id.background_opaque_view,
                "field 'backgroudOpaqueView'");
        target.photoLibraryTopBar = Utils.findRequiredViewAsType(source, R.id.photo_library_top_bar,
                "field 'photoLibraryTopBar'", LinearLayout.class);
        target.photoLibraryGridView = Utils.findRequiredViewAsType(source, R.id.photo_library_grid_view,
                "field 'photoLibraryGridView'", GridView.class);
        this.closeButton = Utils.findRequiredView(source, R.id.close_media_library_button,
                "method 'closePhotoLibraryClicked'");
        this.closeButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.closePhotoLibraryClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target;
        // A second unbind throws, because the first one clears target.
        if ((target = this.target) == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.backgroudOpaqueView = null;
            target.photoLibraryTopBar = null;
            target.photoLibraryGridView = null;
            // Detaching the listener drops the click callback's reference to target.
            this.closeButton.setOnClickListener(null);
            this.closeButton = null;
            this.target = null;
        }
    }

}
