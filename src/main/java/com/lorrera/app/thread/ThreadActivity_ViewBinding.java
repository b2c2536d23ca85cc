/*
 * Connects ThreadActivity's view fields and click handlers to an inflated layout. The constructor
 * looks up each view by id under `source` and casts it to the field's type. For tappable views it
 * also installs a debounced listener that calls the matching activity method. The binding keeps
 * its own reference to every view that received a listener, so `unbind` can still detach the
 * listeners after it has nulled the activity's fields. Construct it on the UI thread once the
 * layout exists, and unbind exactly once, because a second call throws.
 */
package com.lorrera.app.thread;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.video.giphy.GiphyListLayout;
import com.lorrera.app.video.info.ThreadHeaderLayout;
import com.lorrera.app.views.CameraRecordButtonView;
import com.lorrera.app.views.CameraView;
import com.lorrera.app.views.CustomFontTextView;

/**
 * The type parameter lets the same binding fill fields declared on ThreadActivity for any subclass
 * instance passed in.
 */
public class ThreadActivity_ViewBinding<T extends ThreadActivity> implements Unbinder {
  /**
   * Non-null from construction until `unbind`, which uses null here as its "already cleared"
   * marker.
   */
  protected T target;

  /**
   * These private fields hold one reference per view with a click listener, including the
   * gif-preview remove button, which has no activity field at all.
   */
  private View backButtonView;

  private View cameraRollButtonView;

  private View removeGifPreviewView;

  private View threadHeaderView;

  private View gifButtonView;

  private View settingsButtonView;

  private View sendButtonView;

  private View unreadFlagCountView;

  /**
   * Each required lookup throws IllegalStateException if the id is missing under `source`, and the
   * quoted description names the field or method in that error; a view of the wrong class fails
   * the cast the same way.
   */
  @UiThread
  public ThreadActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mainView = Utils.findRequiredView(source, R.id.thread_activity_main_view, "field 'mainView'");
    target.mentionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.mentions_recycler_view, "field 'mentionsRecyclerView'", RecyclerView.class);
    target.mentionListLayout = Utils.findRequiredViewAsType(source, R.id.mentions_list_layout, "field 'mentionListLayout'", ViewGroup.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    // The same view goes into the activity field and into the binding's own field. The anonymous
    // listener captures the final `target`, so the view holds a path to the activity until
    // `unbind` clears it.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackPressed'");
    target.backButton = view;
    backButtonView = view;
    // A debounced listener drops a repeat tap that arrives before the previous click has been
    // handled, so the handler does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    target.inputContainer = Utils.findRequiredViewAsType(source, R.id.input_container, "field 'inputContainer'", ViewGroup.class);
    target.gifPreviewImageView = Utils.findRequiredViewAsType(source, R.id.gif_preview_image_view, "field 'gifPreviewImageView'", ImageView.class);
    target.loadingThreadsBackgroundView = Utils.findRequiredViewAsType(source, R.id.loading_threads_background, "field 'loadingThreadsBackgroundView'", ViewGroup.class);
    target.loadingThreadViewForeground = Utils.findRequiredView(source, R.id.loading_threads_view_foreground, "field 'loadingThreadViewForeground'");
    target.gifPreviewContainer = Utils.findRequiredViewAsType(source, R.id.gif_preview_container, "field 'gifPreviewContainer'", ViewGroup.class);
    target.textField = Utils.findRequiredViewAsType(source, R.id.text_field, "field 'textField'", EditText.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.search_text_view, "field 'searchField'", EditText.class);
    // The plain View is kept for the listener, while the activity gets the same view cast to its
    // declared type.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'clickedSend'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", CustomFontTextView.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_icon, "field 'cameraRollButton' and method 'cameraRollButtonClicked'");
    target.cameraRollButton = Utils.castView(view, R.id.upload_icon, "field 'cameraRollButton'", AppCompatImageView.class);
    cameraRollButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cameraRollButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.gif_icon, "field 'gifButton' and method 'gifIconClicked'");
    target.gifButton = Utils.castView(view, R.id.gif_icon, "field 'gifButton'", ImageView.class);
    gifButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gifIconClicked();
      }
    });
    target.contentsViewGroup = Utils.findRequiredViewAsType(source, R.id.contents, "field 'contentsViewGroup'", ViewGroup.class);
    target.textMessageContainer = Utils.findRequiredViewAsType(source, R.id.text_message_container, "field 'textMessageContainer'", ViewGroup.class);
    target.gifListLayout = Utils.findRequiredViewAsType(source, R.id.gif_list_layout, "field 'gifListLayout'", GiphyListLayout.class);
    // This lookup is optional: the field is left null when the layout has no fab_camera view, so
    // activity code must check it before use.
    target.fabCamera = Utils.findOptionalViewAsType(source, R.id.fab_camera, "field 'fabCamera'", CameraRecordButtonView.class);
    // A tap anywhere on the header view, not only on a button inside it, calls infoButtonClicked.
    view = Utils.findRequiredView(source, R.id.header, "field 'threadHeaderLayout' and method 'infoButtonClicked'");
    target.threadHeaderLayout = Utils.castView(view, R.id.header, "field 'threadHeaderLayout'", ThreadHeaderLayout.class);
    threadHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.infoButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_button, "field 'settingsButton' and method 'settingsButtonPressed'");
    target.settingsButton = Utils.castView(view, R.id.settings_button, "field 'settingsButton'", ImageView.class);
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsButtonPressed();
      }
    });
    target.unreadFlag = Utils.findRequiredViewAsType(source, R.id.unread_flag, "field 'unreadFlag'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.unread_flag_count, "field 'unreadFlagCount' and method 'clickedUnreadCount'");
    target.unreadFlagCount = Utils.castView(view, R.id.unread_flag_count, "field 'unreadFlagCount'", CustomFontTextView.class);
    unreadFlagCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedUnreadCount();
      }
    });
    target.sendButtonContainer = Utils.findRequiredViewAsType(source, R.id.send_button_container, "field 'sendButtonContainer'", RelativeLayout.class);
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.zoomedViewLayout = Utils.findRequiredViewAsType(source, R.id.zoomed_view_layout, "field 'zoomedViewLayout'", ZoomedViewLayout.class);
    // Only a handler is bound here, so the binding field is the sole reference `unbind` can use to
    // clear this listener.
    view = Utils.findRequiredView(source, R.id.gif_preview_remove_button, "method 'clickedRemoveGifPreview'");
    removeGifPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedRemoveGifPreview();
      }
    });
    // Plain findViewById is used here, so a missing header or fab_camera yields null instead of
    // throwing.
    target.goneForSaves = Utils.listOf(source.findViewById(R.id.header), source.findViewById(R.id.fab_camera));
  }

  /**
   * Subclasses that override unbind must call this implementation, or the activity fields and
   * listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, because `this.target` was nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field lets the activity drop its view references after its views are
    // torn down.
    target.mainView = null;
    target.mentionsRecyclerView = null;
    target.mentionListLayout = null;
    target.recyclerView = null;
    target.backButton = null;
    target.inputContainer = null;
    target.gifPreviewImageView = null;
    target.loadingThreadsBackgroundView = null;
    target.loadingThreadViewForeground = null;
    target.gifPreviewContainer = null;
    target.textField = null;
    target.searchField = null;
    target.sendButton = null;
    target.cameraRollButton = null;
    target.gifButton = null;
    target.contentsViewGroup = null;
    target.textMessageContainer = null;
    target.gifListLayout = null;
    target.fabCamera = null;
    target.threadHeaderLayout = null;
    target.settingsButton = null;
    target.unreadFlag = null;
    target.unreadFlagCount = null;
    target.sendButtonContainer = null;
    target.cameraView = null;
    target.zoomedViewLayout = null;
    target.goneForSaves = null;

    // The binding's own view references stay valid even though the activity fields are already
    // null. Removing each listener cuts the view-to-activity link held by the captured `target`.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    cameraRollButtonView.setOnClickListener(null);
    cameraRollButtonView = null;
    gifButtonView.setOnClickListener(null);
    gifButtonView = null;
    threadHeaderView.setOnClickListener(null);
    threadHeaderView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    unreadFlagCountView.setOnClickListener(null);
    unreadFlagCountView = null;
    removeGifPreviewView.setOnClickListener(null);
    removeGifPreviewView = null;

    // Clearing the target last makes any later call hit the IllegalStateException check.
    this.target = null;
  }
}
