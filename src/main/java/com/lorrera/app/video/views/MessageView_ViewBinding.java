/*
 * Binds the views of a MessageView layout into the target's fields and wires debounced click
 * handlers that call the target's click methods, then undoes all of it in unbind. The constructor
 * looks each id up under the given source view. Required views throw if absent, while optional
 * ones leave their field null, so the same binder serves layouts that omit some views. Any view
 * that gets a listener is also kept in a private field so unbind can detach it. Unbind clears the
 * fields and listeners, then drops the target, which makes a second unbind throw.
 */
package com.lorrera.app.video.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.HelpfulProgressView;
import com.lorrera.app.views.MessageProgressBar;
import com.lorrera.app.views.RoundedCornersView;
import com.lorrera.app.views.VideoProgressBar;

/**
 * Generic over the target type so that a subclass of MessageView can be bound with the same field
 * assignments.
 */
public class MessageView_ViewBinding<T extends MessageView> implements Unbinder {
  /**
   * Set for the binder's whole bound lifetime; unbind uses null here to detect that bindings were
   * already cleared.
   */
  protected T target;

  /**
   * Each of these view fields is non-null only when the layout contained that button, and it
   * exists so unbind can remove the listener that was attached.
   */
  private View volumeMuteButtonView;

  private View pauseButtonView;

  private View playButtonView;

  private View retryButtonView;

  private View deleteButtonView;

  @UiThread
  public MessageView_ViewBinding(final T target, View source) {
    this.target = target;

    // Optional lookup: a layout without this id leaves the field null instead of failing, so the
    // target must null-check it before use.
    target.fetchingView = Utils.findOptionalViewAsType(source, R.id.fetching_transcription_view, "field 'fetchingView'", CustomFontTextView.class);
    target.fetchingProgressView = source.findViewById(R.id.transcription_progress_bar);
    // Required lookup: a missing id or a view of the wrong class throws, and the quoted field name
    // appears in the error message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.coverImageView = Utils.findOptionalViewAsType(source, R.id.cover_image_view, "field 'coverImageView'", ImageView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TextureView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", HelpfulProgressView.class);
    target.roundedCornersView = Utils.findOptionalViewAsType(source, R.id.rounded_corners, "field 'roundedCornersView'", RoundedCornersView.class);
    target.newMessageBorderView = source.findViewById(R.id.new_message_border);
    target.tilePlayButton = Utils.findOptionalViewAsType(source, R.id.tile_play_button, "field 'tilePlayButton'", ImageView.class);
    // Looked up raw first because the same view is both cast into the target field and given a
    // click listener.
    View volumeMuteButton = source.findViewById(R.id.volume_mute_button);
    target.volumeMutedButton = Utils.castView(volumeMuteButton, R.id.volume_mute_button, "field 'volumeMutedButton'", ImageView.class);
    if (volumeMuteButton != null) {
      volumeMuteButtonView = volumeMuteButton;
      // The anonymous listener captures the target, so it keeps the MessageView reachable until
      // unbind removes it.
      volumeMuteButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickedVolumeMutedButton();
        }
      });
    }
    View pauseButton = source.findViewById(R.id.pause_button);
    target.pauseButton = Utils.castView(pauseButton, R.id.pause_button, "field 'pauseButton'", ImageView.class);
    if (pauseButton != null) {
      pauseButtonView = pauseButton;
      pauseButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickedPauseButton();
        }
      });
    }
    View playButton = source.findViewById(R.id.play_button);
    target.playButton = Utils.castView(playButton, R.id.play_button, "field 'playButton'", ImageView.class);
    if (playButton != null) {
      playButtonView = playButton;
      playButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickedPlayButton();
        }
      });
    }
    target.transcriptView = Utils.findOptionalViewAsType(source, R.id.transcript_view, "field 'transcriptView'", RollingTranscriptView.class);
    target.softNavSpace = source.findViewById(R.id.soft_nav_space);
    target.videoProgressBar = Utils.findOptionalViewAsType(source, R.id.video_progress_bar, "field 'videoProgressBar'", VideoProgressBar.class);
    target.messageProgressBar = Utils.findOptionalViewAsType(source, R.id.message_progress_bar, "field 'messageProgressBar'", MessageProgressBar.class);
    target.fullScreenProgressBar = Utils.findOptionalViewAsType(source, R.id.fullscreen_progress_bar, "field 'fullScreenProgressBar'", MessageProgressBar.class);
    target.videoDurationTextView = Utils.findOptionalViewAsType(source, R.id.video_duration_text_view, "field 'videoDurationTextView'", CustomFontTextView.class);
    target.errorLayout = source.findViewById(R.id.error_layout);
    target.transcriptionContainer = Utils.findOptionalViewAsType(source, R.id.transcription_container, "field 'transcriptionContainer'", ViewGroup.class);
    // The retry and delete views are not stored on the target; only their click handlers and the
    // local references needed for unbinding are kept.
    View tapToRetryButton = source.findViewById(R.id.tap_to_retry_button);
    if (tapToRetryButton != null) {
      retryButtonView = tapToRetryButton;
      tapToRetryButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.retryButtonClicked();
        }
      });
    }
    View tapToDeleteButton = source.findViewById(R.id.tap_to_delete_button);
    if (tapToDeleteButton != null) {
      deleteButtonView = tapToDeleteButton;
      tapToDeleteButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.deleteButtonClicked();
        }
      });
    }
  }

  /**
   * Subclasses that override unbind must call this method so the fields and listeners declared
   * here are cleared too.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fetchingView = null;
    target.fetchingProgressView = null;
    target.imageView = null;
    target.coverImageView = null;
    target.textureView = null;
    target.progressBar = null;
    target.roundedCornersView = null;
    target.newMessageBorderView = null;
    target.tilePlayButton = null;
    target.volumeMutedButton = null;
    target.pauseButton = null;
    target.playButton = null;
    target.transcriptView = null;
    target.softNavSpace = null;
    target.videoProgressBar = null;
    target.messageProgressBar = null;
    target.fullScreenProgressBar = null;
    target.videoDurationTextView = null;
    target.errorLayout = null;
    target.transcriptionContainer = null;

    // Detaching the listeners breaks the view-to-target link that each captured-target listener
    // created.
    if (volumeMuteButtonView != null) {
      volumeMuteButtonView.setOnClickListener(null);
      volumeMuteButtonView = null;
    }
    if (pauseButtonView != null) {
      pauseButtonView.setOnClickListener(null);
      pauseButtonView = null;
    }
    if (playButtonView != null) {
      playButtonView.setOnClickListener(null);
      playButtonView = null;
    }
    if (retryButtonView != null) {
      retryButtonView.setOnClickListener(null);
      retryButtonView = null;
    }
    if (deleteButtonView != null) {
      deleteButtonView.setOnClickListener(null);
      deleteButtonView = null;
    }

    // Cleared last, after the fields and listeners are released, so the guard above only trips on
    // a later call.
    this.target = null;
  }
}
