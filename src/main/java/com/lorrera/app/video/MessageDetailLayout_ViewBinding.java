/*
 * Connects MessageDetailLayout to its inflated views: the constructor looks up each required view
 * by id, stores it in the layout's field and routes four clicks to the layout's handlers, and
 * unbind undoes all of it. Construction and unbind run once each and in that order, since unbind
 * throws when the target is already cleared.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class MessageDetailLayout_ViewBinding<T extends MessageDetailLayout> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View view2131296890;
  private View view2131296653;
  private View view2131296570;
  private View view2131296830;

  @UiThread
  public MessageDetailLayout_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted text names the field and method in the error raised when the id is missing from
    // the layout.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    View view;
    // The share button is both stored in a field and given a click handler, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.share_button, "field 'shareButton' and method 'onShare'");
    target.shareButton = Utils.castView(view, R.id.share_button, "field 'shareButton'", ViewGroup.class);
    view2131296890 = view;
    // The debouncing listener suppresses repeated clicks arriving in quick succession before it
    // calls the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
    target.shareButtonsGroup = Utils.findRequiredView(source, R.id.share_group, "field 'shareButtonsGroup'");
    view = Utils.findRequiredView(source, R.id.like_button, "field 'likeButton' and method 'likeButton'");
    target.likeButton = Utils.castView(view, R.id.like_button, "field 'likeButton'", ViewGroup.class);
    view2131296653 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.likeButton();
      }
    });
    target.shareMenu = Utils.findRequiredViewAsType(source, R.id.share_menu, "field 'shareMenu'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.full_screen_share_menu_background, "field 'shareMenuBackground' and method 'clickedOffShareMenu'");
    target.shareMenuBackground = Utils.castView(view, R.id.full_screen_share_menu_background, "field 'shareMenuBackground'", ViewGroup.class);
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedOffShareMenu();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The reply button has no field; it is looked up only to attach onReply.
    view = Utils.findRequiredView(source, R.id.reply_button, "method 'onReply'");
    view2131296830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReply();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails at once instead of nulling an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.shareButton = null;
    target.shareButtonsGroup = null;
    target.likeButton = null;
    target.shareMenu = null;
    target.shareMenuBackground = null;
    target.recyclerView = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // target.
    view2131296890.setOnClickListener(null);
    view2131296890 = null;
    view2131296653.setOnClickListener(null);
    view2131296653 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296830.setOnClickListener(null);
    view2131296830 = null;

    this.target = null;
  }
}
