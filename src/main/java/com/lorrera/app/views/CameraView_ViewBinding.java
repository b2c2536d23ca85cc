/*
 * Wires a CameraView's layout into its fields and click handlers in one pass and reverses this on
 * unbind. The constructor looks up each child view in source and stores it on target. It also
 * attaches debouncing click listeners to the image button, the cue card button and the audio-only
 * backdrop, and keeps those three views here so unbind can detach them. unbind nulls every bound
 * field, removes the listeners and clears target, after which the binding cannot be reused.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.camerakit.CameraKitView;
import com.lorrera.app.camerakit.base.FocusMarkerLayout;

public class CameraView_ViewBinding<T extends CameraView> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on it; the same holds for the next two
   * fields.
   */
  private View imageButtonView;

  private View cueCardButtonView;

  private View audioOnlyBackgroundView;

  @UiThread
  public CameraView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // missing or the view has another type, so a layout lacking any of these ids fails here.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.cueWrapper = Utils.findRequiredViewAsType(source, R.id.cue_wrapper, "field 'cueWrapper'", ViewGroup.class);
    target.cueText = Utils.findRequiredViewAsType(source, R.id.cue_text, "field 'cueText'", CustomFontTextView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingOverlay'", ViewGroup.class);
    target.requestAccessView = Utils.findRequiredViewAsType(source, R.id.request_access_view, "field 'requestAccessView'", AllowAccessLayoutView.class);
    target.backgroundCircle = Utils.findRequiredViewAsType(source, R.id.background_circle, "field 'backgroundCircle'", ImageView.class);
    target.smallBackgroundCircle = Utils.findRequiredViewAsType(source, R.id.small_background_circle, "field 'smallBackgroundCircle'", ImageView.class);
    target.cameraKitView = Utils.findRequiredViewAsType(source, R.id.camera_kit_view, "field 'cameraKitView'", CameraKitView.class);
    target.focusMarkerLayout = Utils.findRequiredViewAsType(source, R.id.focus_marker_view, "field 'focusMarkerLayout'", FocusMarkerLayout.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.camera_back_button, "field 'backButton'", ImageView.class);
    target.flipCameraButton = Utils.findRequiredViewAsType(source, R.id.camera_flip_button, "field 'flipCameraButton'", LinearLayout.class);
    target.recordProgressBar = Utils.findRequiredViewAsType(source, R.id.record_progress_bar, "field 'recordProgressBar'", VideoProgressBar.class);
    // toolbar is bound as a plain View, so no type check applies.
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.audioSmallUserLayout = Utils.findRequiredViewAsType(source, R.id.audio_small_user_layout, "field 'audioSmallUserLayout'", ViewGroup.class);
    target.promptView = Utils.findRequiredViewAsType(source, R.id.camera_view_record_prompt, "field 'promptView'", CustomFontTextView.class);
    target.audioOnlyImageBackground = Utils.findRequiredViewAsType(source, R.id.audio_only_image_backdrop, "field 'audioOnlyImageBackground'", ImageView.class);
    // One lookup serves both the field and the click handler: findRequiredView gets the view,
    // castView checks its type for the field, and the same view receives the listener.
    view = Utils.findRequiredView(source, R.id.image_button, "field 'imageButton' and method 'onImageClicked'");
    target.imageButton = Utils.castView(view, R.id.image_button, "field 'imageButton'", LinearLayout.class);
    imageButtonView = view;
    // DebouncingOnClickListener ignores further debounced clicks until its re-enable post has run
    // on the main thread, so a quick double tap calls onImageClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onImageClicked();
      }
    });
    target.cueCardIcon = Utils.findRequiredViewAsType(source, R.id.cue_card_icon, "field 'cueCardIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cue_card_button, "field 'cueCardButton' and method 'cueCardButton'");
    target.cueCardButton = Utils.castView(view, R.id.cue_card_button, "field 'cueCardButton'", LinearLayout.class);
    cueCardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The click calls the method named cueCardButton, which shares its name with the field
        // bound just above.
        target.cueCardButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_only_backdrop, "field 'audioOnlyBackground' and method 'clickedAudioOnlyBackground'");
    target.audioOnlyBackground = Utils.castView(view, R.id.audio_only_backdrop, "field 'audioOnlyBackground'", ViewGroup.class);
    audioOnlyBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickedAudioOnlyBackground();
      }
    });
    target.userImageView = Utils.findRequiredViewAsType(source, R.id.user_image_view, "field 'userImageView'", ImageView.class);
    // These three use findOptionalViewAsType, so they stay null when the layout lacks the ids, and
    // CameraView must check them before use.
    target.recordingToast = Utils.findOptionalViewAsType(source, R.id.recording_toast, "field 'recordingToast'", ViewGroup.class);
    target.recordingToastCountdownTextView = Utils.findOptionalViewAsType(source, R.id.recording_toast_text_view_countdown, "field 'recordingToastCountdownTextView'", CustomFontTextView.class);
    target.recordingToastTextView = Utils.findOptionalViewAsType(source, R.id.recording_toast_text_view, "field 'recordingToastTextView'", CustomFontTextView.class);
    target.smallUserImageView = Utils.findRequiredViewAsType(source, R.id.small_user_image_view, "field 'smallUserImageView'", ImageView.class);
    target.pieceWrapper = Utils.findRequiredViewAsType(source, R.id.piece_wrapper, "field 'pieceWrapper'", ViewGroup.class);
    // The list keeps the argument order, so pieceViews index 0 is piece_one and index 5 is
    // piece_six.
    target.pieceViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.piece_one, "field 'pieceViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.piece_two, "field 'pieceViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.piece_three, "field 'pieceViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.piece_four, "field 'pieceViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.piece_five, "field 'pieceViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.piece_six, "field 'pieceViews'", ImageView.class));
  }

  @CallSuper
  @Override
  public void unbind() {
    // The field is copied to a local before the check; a second call finds it null and throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.cueWrapper = null;
    target.cueText = null;
    target.loadingOverlay = null;
    target.requestAccessView = null;
    target.backgroundCircle = null;
    target.smallBackgroundCircle = null;
    target.cameraKitView = null;
    target.focusMarkerLayout = null;
    target.backButton = null;
    target.flipCameraButton = null;
    target.recordProgressBar = null;
    target.toolbar = null;
    target.audioSmallUserLayout = null;
    target.promptView = null;
    target.audioOnlyImageBackground = null;
    target.imageButton = null;
    target.cueCardIcon = null;
    target.cueCardButton = null;
    target.audioOnlyBackground = null;
    target.userImageView = null;
    target.recordingToast = null;
    target.recordingToastCountdownTextView = null;
    target.recordingToastTextView = null;
    target.smallUserImageView = null;
    target.pieceWrapper = null;
    target.pieceViews = null;

    // Detaching the listeners stops the clicked views from calling into the target once unbinding
    // is done.
    imageButtonView.setOnClickListener(null);
    imageButtonView = null;
    cueCardButtonView.setOnClickListener(null);
    cueCardButtonView = null;
    audioOnlyBackgroundView.setOnClickListener(null);
    audioOnlyBackgroundView = null;

    // target is cleared last so that the null check above rejects any later unbind.
    this.target = null;
  }
}
