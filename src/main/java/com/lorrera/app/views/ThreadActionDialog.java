/*
 * A dialog of actions on one Message: edit captions, mark unread, share, save or unsave, and
 * delete. onCreate labels the buttons by the message's kind, hides owner-only actions from other
 * users and hides mark-unread for unwatched messages, then asks the API whether the media is saved
 * and reveals the save button labelled Save or Unsave. Most actions post an event on the EventBus
 * and dismiss; mark unread calls the API and, on success, updates the local repository and
 * finishes the hosting activity. Network subscriptions live in a CompositeSubscription that is
 * cleared on dismiss.
 */
package com.lorrera.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.ApiSchedulers;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.models.User;
import com.lorrera.app.saves.MediaSave;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.video.events.MessageEvent;
import com.lorrera.app.video.events.TextEvent;
import com.lorrera.app.video.events.TitleEvent;
import com.lorrera.app.video.events.UrlEvent;
import com.lorrera.app.video.notices.ProfileNotice;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class ThreadActionDialog extends Dialog {
  @BindView(R.id.edit_captions)
  View editCaptions;
  @BindView(R.id.mark_unread)
  View markAsUnread;
  @BindView(R.id.share_media)
  CustomFontTextView shareMedia;
  @BindView(R.id.save_media)
  CustomFontTextView saveMedia;
  @BindView(R.id.delete_media)
  CustomFontTextView deleteMedia;
  private CompositeSubscription subscriptions;
  private Message               message;
  /**
   * Holds the last answer from the saved lookup and decides which event a save click posts.
   */
  private boolean saved = false;

  /**
   * Null when the dialog was built from a non-Activity context, in which case mark unread does not
   * finish anything.
   */
  private Activity activity;

  public ThreadActionDialog(Context context, Message message) {
    super(context);

    if (context instanceof Activity) {
      this.activity = (Activity) context;
    }

    subscriptions = new CompositeSubscription();

    this.message = message;
  }

  @Override
  public void dismiss() {
    super.dismiss();

    // clear unsubscribes pending requests so their callbacks do not touch a dismissed dialog, and
    // leaves the composite usable if the dialog is shown again.
    subscriptions.clear();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Image is checked before text, and anything else counts as video.
    String type = "video";
    if (message.isImage()) {
      type = "photo";
    } else if (message.isText()) {
      type = "message";
    }

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.thread_action_dialog);
    ButterKnife.bind(this);


    // Mark unread is only offered for messages already watched.
    if (!message.getWatched()) {
      markAsUnread.setVisibility(View.GONE);
    }

    User user = PreferenceUtils.getSavedUser(getContext());
    // True when no user is saved or the saved user does not own the message; either way, edit and
    // delete are hidden.
    boolean anotherUser = user == null || !user.getId().equals(message.getOwnerContactId());

    if (anotherUser) {
      editCaptions.setVisibility(View.GONE);
      deleteMedia.setVisibility(View.GONE);
    }

    deleteMedia.setText("Delete " + type);
    shareMedia.setText("Share " + type);
    saveMedia.setText("Save " + type);

    // The save button stays hidden until the lookup answers, so it cannot be tapped before its
    // label is known.
    saveMedia.setVisibility(View.GONE);

    // Drops any earlier lookup if onCreate runs again.
    subscriptions.clear();

    final String finalType = type;
    subscriptions.add(ApiClients.getInstance().getMediaSave(message.getId())
        .subscribeOn(ApiSchedulers.network)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<MediaSave>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // On failure the button is shown with the Save label.
            saveMedia.setVisibility(View.VISIBLE);
            saved = false;
            saveMedia.setText("Save " + finalType);
          }

          @Override
          public void onNext(MediaSave savedMedia) {
            saveMedia.setVisibility(View.VISIBLE);

            String title;

            // A null MediaSave means the media is not saved.
            if (savedMedia != null) {
              saved = true;
              title = "Unsave ";
            } else {
              saved = false;
              title = "Save ";
            }

            saveMedia.setText(title + finalType);
          }
        }));
  }

  @OnClick(R.id.save_media)
  void saveMedia() {
    // A saved item posts a MessageEvent and an unsaved one posts a UrlEvent, both with the message
    // id.
    if (saved) {
      EventBus.getInstance().post(new MessageEvent(message.getId()));
    } else {
      EventBus.getInstance().post(new UrlEvent(message.getId()));
    }

    dismiss();
  }

  @OnClick(R.id.share_media)
  void shareMedia() {
    EventBus.getInstance().post(new TextEvent(message.getId()));
    dismiss();
  }

  @OnClick(R.id.edit_captions)
  void editCaptions() {
    EventBus.getInstance().post(new TitleEvent(message.getId()));
    dismiss();
  }

  @OnClick(R.id.mark_unread)
  void markAsUnread() {
    User user = PreferenceUtils.getSavedUser(getContext());

    // Sends the message id with the saved user's id.
    subscriptions.add(ApiClients.getInstance().markUnread(message.getId(), user.getId())
        .subscribeOn(ApiSchedulers.network)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Void>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Void aVoid) {
            // dismiss unsubscribes this request too, but the rest of this callback still runs.
            dismiss();
            VideoRepository.getInstance(getContext()).updateFlag(message.getId(), false);

            if (activity != null) {
              activity.finish();
            }
          }
        }));
  }

  @OnClick(R.id.delete_media)
  void deleteMedia() {
    // Delete hands the whole message, not just its id, to the event.
    EventBus.getInstance().post(new ProfileNotice(message));
    dismiss();
  }
}
