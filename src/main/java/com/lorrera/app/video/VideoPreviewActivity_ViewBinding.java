/*
 * Binds the video preview activity to its layout. The constructor looks up every required view by
 * id and assigns it to the activity's fields. It also sets debounced click listeners that call
 * activity methods for the preview surface and the exit, send, recipient subtitle, group info,
 * transcription edit, add link and add sticker controls. Six piece images are gathered into one
 * list. unbind clears each field, detaches the eight listeners, and can run only once.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.video.views.MessageView;
import com.lorrera.app.views.BadgeView;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.StickerOverlayView;

/**
 * T lets the same binding fill the fields of VideoPreviewActivity or of any subclass of it.
 */
public class VideoPreviewActivity_ViewBinding<T extends VideoPreviewActivity> implements Unbinder {
  protected T target;

  /**
   * These eight references exist only so unbind can remove the click listeners. Two of them, add
   * link and add sticker, have no matching activity field.
   */
  private View previewSurfaceView;

  private View exitButtonView;

  private View sendVideoButtonView;

  private View recipientNameSubtitleView;

  private View groupInfoWrapperView;

  private View editTranscriptionButtonView;

  private View addLinkButtonView;

  private View addStickerButtonView;

  @UiThread
  public VideoPreviewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Plain lookups like this one assign a field and attach nothing. findRequiredViewAsType throws
    // if the id is absent or the view has another type.
    target.captionsFtuxBubble = Utils.findRequiredViewAsType(source, R.id.captions_ftux_bubble, "field 'captionsFtuxBubble'", ViewGroup.class);
    // The preview surface is both the videoView field, cast to MessageView, and a click target for
    // onPreviewClicked. findRequiredView and castView split the lookup so that one view serves
    // both roles.
    view = Utils.findRequiredView(source, R.id.preview_surface_view, "field 'videoView' and method 'onPreviewClicked'");
    target.videoView = Utils.castView(view, R.id.preview_surface_view, "field 'videoView'", MessageView.class);
    previewSurfaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewClicked();
      }
    });
    // Exit clicks go to previewExitButtonPressed through a listener that ignores clicks arriving
    // too soon after another.
    view = Utils.findRequiredView(source, R.id.video_preview_exit_button, "field 'exitButton' and method 'previewExitButtonPressed'");
    target.exitButton = Utils.castView(view, R.id.video_preview_exit_button, "field 'exitButton'", ImageView.class);
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previewExitButtonPressed();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", ViewGroup.class);
    // Send clicks call onSendButtonClick, and the view is typed as a CustomFontTextView.
    view = Utils.findRequiredView(source, R.id.send_video_button, "field 'sendVideoButton' and method 'onSendButtonClick'");
    target.sendVideoButton = Utils.castView(view, R.id.send_video_button, "field 'sendVideoButton'", CustomFontTextView.class);
    sendVideoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendButtonClick();
      }
    });
    // The containers and the recipient name are looked up for the activity's own use, with no
    // listeners.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.video_preview_actions_container, "field 'actionsContainer'", ViewGroup.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.recipient_buttons_container, "field 'buttonContainer'", ViewGroup.class);
    target.recipientName = Utils.findRequiredViewAsType(source, R.id.video_preview_recipient_name, "field 'recipientName'", CustomFontTextView.class);
    // The subtitle under the recipient name is clickable and calls recipientSubtitleClicked.
    view = Utils.findRequiredView(source, R.id.video_preview_recipient_name_subtitle, "field 'recipientNameSubtitle' and method 'recipientSubtitleClicked'");
    target.recipientNameSubtitle = Utils.castView(view, R.id.video_preview_recipient_name_subtitle, "field 'recipientNameSubtitle'", CustomFontTextView.class);
    recipientNameSubtitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recipientSubtitleClicked();
      }
    });
    target.nameContainer = Utils.findRequiredViewAsType(source, R.id.video_preview_recipient_name_container, "field 'nameContainer'", ViewGroup.class);
    // Tapping anywhere in the group info wrapper calls onClickFullMemberList.
    view = Utils.findRequiredView(source, R.id.group_info_wrapper, "field 'groupInfoWrapper' and method 'onClickFullMemberList'");
    target.groupInfoWrapper = Utils.castView(view, R.id.group_info_wrapper, "field 'groupInfoWrapper'", ViewGroup.class);
    groupInfoWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFullMemberList();
      }
    });
    target.transcriptionBadge = Utils.findRequiredViewAsType(source, R.id.transcription_badge, "field 'transcriptionBadge'", BadgeView.class);
    // The transcription edit control is both a ViewGroup field and a click target for
    // onEditTranscriptionClicked.
    view = Utils.findRequiredView(source, R.id.edit_transcription_button, "field 'editTranscriptionButton' and method 'onEditTranscriptionClicked'");
    target.editTranscriptionButton = Utils.castView(view, R.id.edit_transcription_button, "field 'editTranscriptionButton'", ViewGroup.class);
    editTranscriptionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTranscriptionClicked();
      }
    });
    // The link image, group info, sticker and preview text views are lookups only.
    target.addLinkImageView = Utils.findRequiredViewAsType(source, R.id.add_link_image_view, "field 'addLinkImageView'", ImageView.class);
    target.groupInfoView = Utils.findRequiredViewAsType(source, R.id.group_info, "field 'groupInfoView'", ViewGroup.class);
    target.groupTitleTextView = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitleTextView'", TextView.class);
    target.recipientsListTextView = Utils.findRequiredViewAsType(source, R.id.recipients_list, "field 'recipientsListTextView'", TextView.class);
    target.stickersOverlayView = Utils.findRequiredViewAsType(source, R.id.stickers_overlay_view, "field 'stickersOverlayView'", StickerOverlayView.class);
    target.stickersView = Utils.findRequiredViewAsType(source, R.id.stickers_view, "field 'stickersView'", MotionView.class);
    target.previewYourVideoTextView = Utils.findRequiredViewAsType(source, R.id.preview_your_video, "field 'previewYourVideoTextView'", TextView.class);
    // Add link and add sticker are click-only: the description string names just the method, and
    // no activity field is set.
    view = Utils.findRequiredView(source, R.id.add_link_button, "method 'addLinkButtonPressed'");
    addLinkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addLinkButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_sticker_button, "method 'addStickerButtonPressed'");
    addStickerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addStickerButtonPressed();
      }
    });
    // The list follows the ids piece_one through piece_six, so index 0 is piece_one and index 5 is
    // piece_six. Any missing piece fails the whole bind.
    target.pieceViews = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.piece_one, "field 'pieceViews'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.piece_two, "field 'pieceViews'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.piece_three, "field 'pieceViews'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.piece_four, "field 'pieceViews'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.piece_five, "field 'pieceViews'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.piece_six, "field 'pieceViews'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as the bound flag: it is null after the first unbind, so a second call
    // throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set by the constructor, including the piece list, is cleared so the activity
    // holds no views after unbind.
    target.captionsFtuxBubble = null;
    target.videoView = null;
    target.exitButton = null;
    target.toolbar = null;
    target.sendVideoButton = null;
    target.rootView = null;
    target.actionsContainer = null;
    target.buttonContainer = null;
    target.recipientName = null;
    target.recipientNameSubtitle = null;
    target.nameContainer = null;
    target.groupInfoWrapper = null;
    target.transcriptionBadge = null;
    target.editTranscriptionButton = null;
    target.addLinkImageView = null;
    target.groupInfoView = null;
    target.groupTitleTextView = null;
    target.recipientsListTextView = null;
    target.stickersOverlayView = null;
    target.stickersView = null;
    target.previewYourVideoTextView = null;
    target.pieceViews = null;

    // Listeners are detached from the kept views so that later clicks no longer reach the
    // activity, and then the references are dropped.
    previewSurfaceView.setOnClickListener(null);
    previewSurfaceView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    sendVideoButtonView.setOnClickListener(null);
    sendVideoButtonView = null;
    recipientNameSubtitleView.setOnClickListener(null);
    recipientNameSubtitleView = null;
    groupInfoWrapperView.setOnClickListener(null);
    groupInfoWrapperView = null;
    editTranscriptionButtonView.setOnClickListener(null);
    editTranscriptionButtonView = null;
    addLinkButtonView.setOnClickListener(null);
    addLinkButtonView = null;
    addStickerButtonView.setOnClickListener(null);
    addStickerButtonView = null;

    this.target = null;
  }
}
