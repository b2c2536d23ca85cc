package com.lorrera.app.media;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.StickerOverlayView;

public class ImagePreviewActivity_ViewBinding<T extends ImagePreviewActivity> implements Unbinder {
  protected T target;

  private View sendButtonView;

  private View recipientNameSubtitleView;

  private View groupInfoViewView;

  private View addStickerButtonView;

  private View backButtonView;

  private View addLinkButtonView;

  @UiThread
  public ImagePreviewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imagePreview = Utils.findRequiredViewAsType(source, R.id.image_preview, "field 'imagePreview'", ImageView.class);
    target.stickersView = Utils.findRequiredViewAsType(source, R.id.stickers_view, "field 'stickersView'", MotionView.class);
    target.stickersOverlayView = Utils.findRequiredViewAsType(source, R.id.stickers_overlay_view, "field 'stickersOverlayView'", StickerOverlayView.class);
    view = Utils.findRequiredView(source, R.id.send_image_button, "field 'sendButton' and method 'sendButtonClicked'");
    target.sendButton = Utils.castView(view, R.id.send_image_button, "field 'sendButton'", CustomFontTextView.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.sendButtonClicked();
      }
    });
    target.nameContainer = Utils.findRequiredViewAsType(source, R.id.image_preview_recipient_name_container, "field 'nameContainer'", LinearLayout.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.recipient_buttons_container, "field 'buttonContainer'", LinearLayout.class);
    target.recipientNameView = Utils.findRequiredViewAsType(source, R.id.image_preview_recipient_name, "field 'recipientNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_preview_recipient_name_subtitle, "field 'recipientNameSubtitle' and method 'recipientSubtitleClicked'");
    target.recipientNameSubtitle = Utils.castView(view, R.id.image_preview_recipient_name_subtitle, "field 'recipientNameSubtitle'", TextView.class);
    recipientNameSubtitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.recipientSubtitleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_info, "field 'groupInfoView' and method 'onClickFullMemberList'");
    target.groupInfoView = Utils.castView(view, R.id.group_info, "field 'groupInfoView'", ViewGroup.class);
    groupInfoViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClickFullMemberList();
      }
    });
    target.groupTitleTextView = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitleTextView'", TextView.class);
    target.recipientsListTextView = Utils.findRequiredViewAsType(source, R.id.recipients_list, "field 'recipientsListTextView'", TextView.class);
    target.addLinkImageView = Utils.findRequiredViewAsType(source, R.id.add_link_image_view, "field 'addLinkImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.add_sticker_button, "field 'addStickerButton' and method 'addStickerButtonPressed'");
    target.addStickerButton = Utils.castView(view, R.id.add_sticker_button, "field 'addStickerButton'", ViewGroup.class);
    addStickerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.addStickerButtonPressed();
      }
    });
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_link_button, "method 'addLinkButtonPressed'");
    addLinkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.addLinkButtonPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imagePreview = null;
    target.stickersView = null;
    target.stickersOverlayView = null;
    target.sendButton = null;
    target.nameContainer = null;
    target.buttonContainer = null;
    target.recipientNameView = null;
    target.recipientNameSubtitle = null;
    target.groupInfoView = null;
    target.groupTitleTextView = null;
    target.recipientsListTextView = null;
    target.addLinkImageView = null;
    target.addStickerButton = null;
    target.actionsContainer = null;
    target.toolbar = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    recipientNameSubtitleView.setOnClickListener(null);
    recipientNameSubtitleView = null;
    groupInfoViewView.setOnClickListener(null);
    groupInfoViewView = null;
    addStickerButtonView.setOnClickListener(null);
    addStickerButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    addLinkButtonView.setOnClickListener(null);
    addLinkButtonView = null;

    this.target = null;
  }
}
