/*
 * Connects a MessageLayout to the views in its inflated hierarchy. The constructor finds each id,
 * stores the view in the target's package-visible field, and attaches listeners that call the
 * target's handlers. unbind undoes all of it. Required views throw when missing, while primary,
 * container_layout, message_subject and message_contents may be absent. Both the title and the
 * avatar route to clickedAvatarView.
 */
package com.lorrera.app.thread.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.video.views.MessageView;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.ReactionsView;

public class MessageLayout_ViewBinding<T extends MessageLayout> implements Unbinder {
  protected T target;

  /**
   * The views that carry listeners are kept so unbind can detach them.
   */
  private View primaryTouchView;

  private View titleClickView;

  private View avatarClickView;

  private View unfurlContainerClickView;

  private View menuButtonView;

  @UiThread
  public MessageLayout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // primary may be absent, so its touch listener is attached only when the view exists.
    view = source.findViewById(R.id.primary);
    target.primary = Utils.castView(view, R.id.primary, "field 'primary'", MessageView.class);
    if (view != null) {
      primaryTouchView = view;
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View p0, MotionEvent p1) {
          // Returns the handler's result, so the layout decides whether the touch is consumed.
          return target.onTouchMessageView(p0, p1);
        }
      });
    }
    target.containerLayout = Utils.findOptionalViewAsType(source, R.id.container_layout, "field 'containerLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'clickedAvatarView'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleClickView = view;
    // DebouncingOnClickListener ignores a click that follows another in quick succession, so a
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedAvatarView();
      }
    });
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.reactionsView = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'reactionsView'", ReactionsView.class);
    view = Utils.findRequiredView(source, R.id.message_avatar, "field 'avatarView' and method 'clickedAvatarView'");
    target.avatarView = Utils.castView(view, R.id.message_avatar, "field 'avatarView'", ImageView.class);
    avatarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedAvatarView();
      }
    });
    target.messageSubject = Utils.findOptionalViewAsType(source, R.id.message_subject, "field 'messageSubject'", TextView.class);
    target.messageContents = Utils.findOptionalViewAsType(source, R.id.message_contents, "field 'messageContents'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unfurl_container, "field 'unfurlContainer'");
    target.unfurlContainer = view;
    unfurlContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedUnfurlLinkContainer();
      }
    });
    target.unfurlLinkUrl = Utils.findRequiredViewAsType(source, R.id.unfurl_link_url, "field 'unfurlLinkUrl'", TextView.class);
    target.unfurlImage = Utils.findRequiredViewAsType(source, R.id.unfurl_image, "field 'unfurlImage'", ImageView.class);
    target.unfurlCardSplitLine = Utils.findRequiredView(source, R.id.unfurl_card_split_line, "field 'unfurlCardSplitLine'");
    target.unfurlFavicon = Utils.findRequiredViewAsType(source, R.id.unfurl_favicon, "field 'unfurlFavicon'", ImageView.class);
    target.unfurlSiteName = Utils.findRequiredViewAsType(source, R.id.unfurl_site_name, "field 'unfurlSiteName'", CustomFontTextView.class);
    target.unfurlTitle = Utils.findRequiredViewAsType(source, R.id.unfurl_title, "field 'unfurlTitle'", CustomFontTextView.class);
    target.unfurlDescription = Utils.findRequiredViewAsType(source, R.id.unfurl_description, "field 'unfurlDescription'", CustomFontTextView.class);
    view = Utils.findRequiredView(source, R.id.menu_button, "method 'clickedSecondary'");
    menuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSecondary();
      }
    });
  }

  /**
   * Nulls every bound field and removes every listener; calling it a second time throws. Only
   * primaryTouchView is null-checked because the other click views come from required lookups.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.primary = null;
    target.containerLayout = null;
    target.title = null;
    target.subtitle = null;
    target.reactionsView = null;
    target.avatarView = null;
    target.messageSubject = null;
    target.messageContents = null;
    target.unfurlContainer = null;
    target.unfurlLinkUrl = null;
    target.unfurlImage = null;
    target.unfurlCardSplitLine = null;
    target.unfurlFavicon = null;
    target.unfurlSiteName = null;
    target.unfurlTitle = null;
    target.unfurlDescription = null;

    if (primaryTouchView != null) {
      primaryTouchView.setOnTouchListener(null);
      primaryTouchView = null;
    }
    titleClickView.setOnClickListener(null);
    titleClickView = null;
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    unfurlContainerClickView.setOnClickListener(null);
    unfurlContainerClickView = null;
    menuButtonView.setOnClickListener(null);
    menuButtonView = null;

    this.target = null;
  }
}
