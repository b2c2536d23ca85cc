/*
 * Routes taps on three views of a ShareShelfView layout to its copyLink, forwardMessage and
 * onShareMoreClicked methods, and removes that wiring again on unbind. The constructor looks up
 * each view by id in the source view, keeps a reference to it and sets a debouncing click listener
 * on it. unbind clears each listener and reference and then the target, so a second unbind throws
 * IllegalStateException.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ShareShelfView_ViewBinding<T extends ShareShelfView> implements Unbinder {
  protected T target;

  private View copyLinkView;

  private View forwardView;

  private View moreView;

  @UiThread
  public ShareShelfView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the bound method and is used in the error raised when the id is
    // absent from the source view.
    view = Utils.findRequiredView(source, R.id.share_copy_link, "method 'copyLink'");
    copyLinkView = view;
    // The debouncing listener ignores a repeat click that arrives in quick succession, so a double
    // tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_on_helpful, "method 'forwardMessage'");
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_more, "method 'onShareMoreClicked'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareMoreClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    copyLinkView.setOnClickListener(null);
    copyLinkView = null;
    forwardView.setOnClickListener(null);
    forwardView = null;
    moreView.setOnClickListener(null);
    moreView = null;

    this.target = null;
  }
}
