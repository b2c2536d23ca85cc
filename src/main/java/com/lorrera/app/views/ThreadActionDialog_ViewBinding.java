/*
 * Wires five clickable views of a ThreadActionDialog layout to the dialog. The constructor looks
 * up each view by id and stores it in the dialog's field. It also keeps its own reference to the
 * view and attaches a debouncing click listener that calls the dialog's method of the same name.
 * unbind reverses all of this: it clears the dialog's fields, removes each listener and drops the
 * references, and it may run only once per binding.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ThreadActionDialog_ViewBinding<T extends ThreadActionDialog> implements Unbinder {
  /**
   * Refers to the bound dialog until unbind runs; a null value afterwards marks the bindings as
   * cleared.
   */
  protected T target;

  /**
   * These five references exist only so unbind can still reach each view to detach its listener
   * after the dialog's own fields have been nulled.
   */
  private View markUnreadView;

  private View editCaptionsView;

  private View deleteMediaView;

  private View shareMediaView;

  private View saveMediaView;

  @UiThread
  public ThreadActionDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and the message names the field
    // and the method. A layout that lacks the view therefore fails at bind time rather than on the
    // first click.
    view = Utils.findRequiredView(source, R.id.mark_unread, "field 'markAsUnread' and method 'markAsUnread'");
    target.markAsUnread = view;
    markUnreadView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the previous one has been
    // handled, so a quick double tap calls markAsUnread once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markAsUnread();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_captions, "field 'editCaptions' and method 'editCaptions'");
    target.editCaptions = view;
    editCaptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editCaptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_media, "field 'deleteMedia' and method 'deleteMedia'");
    // The dialog types this field and the next two as CustomFontTextView, so castView checks the
    // view's class and throws with this message on a mismatch. markAsUnread and editCaptions take
    // any View.
    target.deleteMedia = Utils.castView(view, R.id.delete_media, "field 'deleteMedia'", CustomFontTextView.class);
    deleteMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteMedia();
      }
    });
    // 分享媒体点击
    view = Utils.findRequiredView(source, R.id.share_media, "field 'shareMedia' and method 'shareMedia'");
    target.shareMedia = Utils.castView(view, R.id.share_media, "field 'shareMedia'", CustomFontTextView.class);
    shareMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMedia();
      }
    });
    // 保存媒体点击
    view = Utils.findRequiredView(source, R.id.save_media, "field 'saveMedia' and method 'saveMedia'");
    target.saveMedia = Utils.castView(view, R.id.save_media, "field 'saveMedia'", CustomFontTextView.class);
    saveMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveMedia();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of running on bindings that are already cleared.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    target.markAsUnread = null;
    target.editCaptions = null;
    target.deleteMedia = null;
    target.shareMedia = null;
    target.saveMedia = null;
    // Removing each listener stops the views from holding callbacks that reach the dialog through
    // target.
    markUnreadView.setOnClickListener(null);
    markUnreadView = null;
    editCaptionsView.setOnClickListener(null);
    editCaptionsView = null;
    deleteMediaView.setOnClickListener(null);
    deleteMediaView = null;
    shareMediaView.setOnClickListener(null);
    shareMediaView = null;
    saveMediaView.setOnClickListener(null);
    saveMediaView = null;
      // Cleared last, so that any later unbind call hits the guard above.
      this.target = null;
  }
}
