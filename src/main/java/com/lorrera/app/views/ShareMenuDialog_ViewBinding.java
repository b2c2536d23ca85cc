/*
 * Connects ShareMenuDialog to its layout. Four required views are looked up by id, two of them are
 * stored in the dialog's fields, and each view gets a click listener that calls the matching
 * dialog method. The views are kept here so unbind can remove the listeners. unbind clears the
 * fields, the listeners and the target, and a second call throws.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ShareMenuDialog_ViewBinding<T extends ShareMenuDialog> implements Unbinder {
    protected T target;

    private View copyLinkView;
    private View downloadMediaView;
    private View shareOnHelpfulView;
    private View viewDetailView;

    @UiThread
    public ShareMenuDialog_ViewBinding(T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing and castView throws when the view is not
        // a CustomFontTextView; the description strings name the field and method in those errors.
        view = Utils.findRequiredView(source, R.id.copy_link, "field 'copyLink' and method 'copyMediaLinkToClipboard'");
        target.copyLink = Utils.castView(view, R.id.copy_link, "field 'copyLink'", CustomFontTextView.class);
        copyLinkView = view;
        // ButterKnife's debouncing listener ignores further clicks on any bound view until a
        // re-enable posted to the main thread runs, so a double tap fires one action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyMediaLinkToClipboard();
            }
        });
        view = Utils.findRequiredView(source, R.id.download_media, "field 'downloadMedia' and method 'downloadMedia'");
        target.downloadMedia = Utils.castView(view, R.id.download_media, "field 'downloadMedia'", CustomFontTextView.class);
        downloadMediaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.downloadMedia();
            }
        });
        // share_on_helpful and view_detail only get listeners, because the dialog has no fields
        // for them.
        view = Utils.findRequiredView(source, R.id.share_on_helpful, "method 'forwardMedia'");
        shareOnHelpfulView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forwardMedia();
            }
        });
        view = Utils.findRequiredView(source,R.id.view_detail, "method 'viewThreadDetails'");
        viewDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewThreadDetails();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.copyLink = null;
        target.downloadMedia = null;

        copyLinkView.setOnClickListener(null);
        copyLinkView = null;

        downloadMediaView.setOnClickListener(null);
        downloadMediaView = null;

        shareOnHelpfulView.setOnClickListener(null);
        shareOnHelpfulView = null;

        viewDetailView.setOnClickListener(null);
        viewDetailView = null;


        this.target = null;
    }
}
