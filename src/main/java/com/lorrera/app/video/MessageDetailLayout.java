/*
 * Shows the detail panel for one message. bindMessage loads the message, its likes, its reactions
 * and the list of reaction types as separate asynchronous streams. Each result is stored in a
 * field and then calls refreshAdapter, which hands the current fields to the list adapter. Until a
 * stream delivers, its field keeps its empty default or null, so the adapter may be fed partial
 * data several times. All streams share one composite subscription that bindMessage and detachment
 * clear, which drops results still in flight. Clicks toggle the share menu and post close and like
 * events on the event bus.
 */
package com.lorrera.app.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.ThreadPager;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.LikeEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaReactionType;
import com.lorrera.app.thread.events.CloseEvent;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.views.LikeButton;
import com.lorrera.app.views.ShareShelfView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class MessageDetailLayout extends RelativeLayout implements ShareShelfView.ShareShelfDelegate {

  /**
   * Null until the combined message stream first emits for the current id; bindMessage resets it
   * so the like button and getMessage see nothing from a previous message.
   */
  @Nullable private Message message;
  private MessageDetailsAdapter adapter;
  @BindView(R.id.title)                  TextView                    titleTextView;
  @BindView(R.id.share_button)           ViewGroup                   shareButton;
  @BindView(R.id.share_group)            View                        shareButtonsGroup;
  @BindView(R.id.like_button)            ViewGroup                   likeButton;
  @BindView(R.id.share_menu)             ViewGroup                   shareMenu;
  @BindView(R.id.full_screen_share_menu_background) ViewGroup        shareMenuBackground;
  @BindView(R.id.recycler_view)              RecyclerView            recyclerView;
  /**
   * Viewers of the message, rebuilt on every message emission: its flag set, plus the current user
   * when the message is watched, minus the owner.
   */
  @NonNull private final Set<String> participantIds = new HashSet<>();
  private List<MediaReactionType> reactionTypes = new ArrayList<>();
  private List<Employee> employees = new ArrayList<>();
  /**
   * Reactions keyed by contact id, replaced wholesale on each reaction result.
   */
  private Map<String, List<MediaReaction>> reactionsByContact = new HashMap<>();
  private final ThreadPager repository;
  /**
   * Holds every stream this view starts; clear() unsubscribes them but leaves the composite
   * usable, so later bindMessage calls can add to it again.
   */
  @NonNull private CompositeSubscription subscriptions = new CompositeSubscription();

  public MessageDetailLayout(Context context) {
    this(context, null);
  }

  public MessageDetailLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The repository and adapter are made here, before inflation, so onFinishInflate can attach the
   * adapter as soon as the views are bound.
   */
  public MessageDetailLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    repository = new ThreadPager(context);
    adapter = new MessageDetailsAdapter(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding must come first: the fields used below and by the click handlers stay null until it
    // runs.
    ButterKnife.bind(this);
    final View menu = findViewById(R.id.share_menu);
    // Only a share menu that is a ShareShelfView gets this view as its delegate; a view of any
    // other type is left without one.
    if (menu instanceof ShareShelfView) {
      ((ShareShelfView) menu).setDelegate(this);
    }
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancels pending loads so that no callback touches views after the layout leaves the window.
    subscriptions.clear();
  }

  /**
   * Fetches the reaction types on the network scheduler and delivers them on the main thread,
   * where they replace reactionTypes and refresh the adapter; a failure only logs and keeps the
   * previous list.
   */
  private void getReactionsTypes() {
    subscriptions.add(ApiClients.getInstance().getReactionTypes()
      .subscribeOn(RemoteRepository.networkScheduler)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<List<MediaReactionType>>() {
        @Override
        public void onNext(List<MediaReactionType> result) {
          handleReactionTypes(result);
        }

        @Override public void onCompleted() {}

        @Override public void onError(Throwable e) {
          Logger.info("!");
        }

        public void handleReactionTypes(List<MediaReactionType> result) {
          reactionTypes = result;
          refreshAdapter();
        }
      }));
  }

  /**
   * Fetches the reactions for the id on the serial scheduler, groups them by contact on the main
   * thread and refreshes the adapter; errors go to LoggingSubscriber's handling.
   */
  public void loadReactions(@NonNull String mediaId) {
    subscriptions.add(ApiClients
      .getInstance()
      .getReactions(mediaId)
      .subscribeOn(RemoteRepository.serialScheduler)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new LoggingSubscriber<List<MediaReaction>>(this, "get reactions") {

          @Override
          public void onNext(List<MediaReaction> result) {
            handleReactions(result);
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }

        public void handleReactions(List<MediaReaction> result) {
          super.onNext(result);
          // Group the reactions by the contact who made them
          reactionsByContact.clear();
          // For reactions A and C by contact c1 and B by c2, the map becomes c1 to [A, C] and c2
          // to [B]; reactions without a contact id are dropped.
          for (MediaReaction mediaReaction : result) {
            final String contactId = mediaReaction.contactId();
            if (contactId != null) {
              ArrayList<MediaReaction> list = (ArrayList<MediaReaction>) reactionsByContact.get(contactId);
              if (list != null) {
                list.add(mediaReaction);
              } else {
                final ArrayList<MediaReaction> reactions = new ArrayList<>();
                reactions.add(mediaReaction);
                reactionsByContact.put(contactId, reactions);
              }
            }
          }
          refreshAdapter();
        }
      }));
  }

  /**
   * Passes whatever has loaded so far, so each of the three result handlers can call it on its
   * own.
   */
  public void refreshAdapter() {
    adapter.setData(employees, reactionsByContact, reactionTypes, message);
  }

  /**
   * Resets the panel to a new message id: hides the share menu, then restarts all loads.
   */
  public void bindMessage(@NonNull String messageId) {
    shareMenu.setVisibility(GONE);
    shareMenuBackground.setVisibility(GONE);
    message = null;
    // Clearing must come before the loads below, or their new subscriptions would be cancelled
    // along with the stale ones; it also stops results for the previous id from overwriting this
    // one.
    subscriptions.clear();
    loadReactions(messageId);
    getReactionsTypes();
    // combineLatest emits only after both the message and its likes have emitted once, then again
    // whenever either emits, so the panel is rebuilt on each message or like update.
    subscriptions.add(Observable.combineLatest(
      repository.loadMessage(messageId),
      LikeButton.fetchLikes(messageId),
      new Func2<Message, Pair<Set<String>, Integer>, MessageState>() {
        @Override
        public MessageState call(Message message, Pair<Set<String>, Integer> likes) {
          return toMessageState(message, likes);
        }

        public MessageState toMessageState(Message message, Pair<Set<String>, Integer> likes) {
          return new MessageState(message, likes.first, likes.second);
        }
      }
    ).subscribe(new LoggingSubscriber<MessageState>(this) {
      @Override
      public void onNext(MessageState state) {
        handleState(state);
      }

      public void handleState(MessageState state) {
        super.onNext(state);
        message = state.message;
        Logger.infoObject(this, "Updated message details: {}", message);
        // A message that is none of video, image or text keeps whatever title was shown before.
        if (message.isVideo()) {
          titleTextView.setText("Video details");
        } else if (message.isImage()) {
          titleTextView.setText("Photo details");
        } else if (message.isText()) {
          titleTextView.setText("Text details");
        }

        participantIds.clear();
        final String currentUserId = PreferenceUtils.getCurrentUserId(getContext());
        final Set<String> flags = message.getFlagSet();
        // Example: with flags u1, u2 and owner o, a watched message and current user u3,
        // participants end up as u1, u2 and u3.
        if (message.getWatched()) {
          flags.add(currentUserId);
        }
        flags.remove(message.getOwnerContactId());
        participantIds.addAll(flags);
        final List<Employee> employeeList = new ArrayList<>();
        // Ids without a known employee are skipped, so the list can be shorter than
        // participantIds.
        for (String participantId : participantIds) {
          final Employee employee = HelpfulApplication.getEmployee(participantId);
          if (employee != null) {
            employeeList.add(employee);
          }
        }
        employees = employeeList;

        // Orders viewers by display name ignoring case, so "ann" sorts before "Bob".
        Collections.sort(employees, new Comparator<Employee>() {
          @Override
          public int compare(Employee lhs, Employee rhs) {
            return compareByName(lhs, rhs);
          }

          public int compareByName(Employee lhs, Employee rhs) {
            return lhs.getFullNameEmailOrPhone().compareToIgnoreCase(rhs.getFullNameEmailOrPhone());
          }
        });
        refreshAdapter();
      }
    }));
  }

  @OnClick(R.id.reply_button)
  public void onReply() {
    // Only posts the close event; what reply then does is up to the bus listeners.
    EventBus.getInstance().post(new CloseEvent());
  }

  @OnClick(R.id.share_button)
  public void onShare() {
    shareMenu.setVisibility(VISIBLE);
    shareMenuBackground.setVisibility(VISIBLE);
  }

  @OnClick(R.id.like_button)
  public void likeButton() {
    // Ignored until the message has loaded, since the event needs its id.
    if (message != null) {
      EventBus.getInstance().post(new LikeEvent(message.getId()));
    }
  }

  @OnClick(R.id.full_screen_share_menu_background)
  void clickedOffShareMenu() {
    shareMenu.setVisibility(GONE);
    shareMenuBackground.setVisibility(GONE);
  }

  /**
   * Accessor for the share shelf; returns null while no message has loaded.
   */
  @Nullable @Override
  public Message getMessage() {
    return message;
  }

  /**
   * Hides only the dim background; the shelf's own visibility is not changed here.
   */
  @Override
  public void onHide() {
    shareMenuBackground.setVisibility(GONE);
  }

  /**
   * Pairs a loaded message with the like data from the likes stream: a set of ids and a count.
   */
  private static class MessageState {
    final Message message;
    final Set<String> participantIds;
    final Integer likeCount;

    MessageState(Message message, Set<String> participantIds, Integer likecount) {
      this.message = message;
      this.participantIds = participantIds;
      this.likeCount = likecount;
    }
  }

}
