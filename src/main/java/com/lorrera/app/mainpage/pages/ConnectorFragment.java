/*
 * Home page that lists conversation buckets and reacts to bus events. Loading runs in two stages:
 * a cached or fetched Directory stores the employee list and starts a thread sync, then a
 * long-lived bucket-table subscription feeds each bucket list to the adapter. Most subscriptions
 * go into a CompositeSubscription created in onResume and unsubscribed in onPause, so bus handling
 * and loads stop while paused. An inner subscriber dispatches bus events by type to open a thread
 * or group creation, archive, mute, leave a group or refresh. Muting takes two events: SelectEvent
 * stores the thread, TimeResourceEvent mutes it.
 */
package com.lorrera.app.mainpage.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.cjj.MaterialRefreshLayout;
import com.lorrera.app.BaseFragment;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.connector.ConnectorAdapter;
import com.lorrera.app.connector.ConversationItem;
import com.lorrera.app.connector.TemplateGroupActivity;
import com.lorrera.app.connector.event.CloseEvent;
import com.lorrera.app.connector.event.DeleteEvent;
import com.lorrera.app.connector.event.DismissEvent;
import com.lorrera.app.connector.event.EmptyEvent;
import com.lorrera.app.connector.event.ItemEvent;
import com.lorrera.app.connector.event.OpenEvent;
import com.lorrera.app.connector.event.SelectEvent;
import com.lorrera.app.connector.event.ShowItemEvent;
import com.lorrera.app.connector.event.TextEvent;
import com.lorrera.app.events.ActionDialogDismissedEvent;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.CameraErrorEvent;
import com.lorrera.app.events.ConnectionToastEvent;
import com.lorrera.app.events.PrivateSendEvent;
import com.lorrera.app.events.RefreshEvent;
import com.lorrera.app.events.ReloadEvent;
import com.lorrera.app.events.ThreadClickedEvent;
import com.lorrera.app.mainpage.events.RefreshRequestEvent;
import com.lorrera.app.models.User;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.MiscUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.info.ArchivedAt;
import com.lorrera.app.video.info.MuteLayout;
import com.lorrera.app.video.info.MuteUntil;
import com.lorrera.app.video.info.TimeResourceEvent;
import com.lorrera.app.views.ConnectorTopToolbar;
import com.lorrera.app.views.ConnectorUpdateActionDialog;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.LoadingDialog;
import com.lorrera.app.views.TypefaceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ConnectorFragment extends BaseFragment {

  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.top_toolbar) ConnectorTopToolbar topToolbar;
  @BindView(R.id.connector_toolbar_menu) ViewGroup toolbarMenu;
  @BindView(R.id.root_view) RelativeLayout rootView;
  @BindView(R.id.pull_to_refresh_layout) MaterialRefreshLayout pullToRefreshLayout;
  @BindView(R.id.backdrop) View backdrop;
  @BindView(R.id.mute_layout) MuteLayout muteLayout;
  @BindView(R.id.verify_email_prompt) CustomFontTextView verifyEmailPrompt;
  @BindView(R.id.blank_state_spinner) ProgressBar blankStateProgressBar;

  /**
   * Created in onViewCreated, so loadConnector and addMessages can only run once the view has been
   * created.
   */
  private ConnectorAdapter adapter;
  /**
   * The bucket-table subscription, kept so loadMessages subscribes only while no live one exists.
   */
  private Subscription messagesSubscription;
  /**
   * The adapter's current bucket load, cancelled when a newer bucket list arrives.
   */
  private Subscription bucketsLoad;
  private Unbinder unbinder;
  /**
   * Replaced in each onResume and unsubscribed in onPause. Under RxJava 1, anything added to it
   * after it is unsubscribed is unsubscribed at once.
   */
  private CompositeSubscription subscriptions;
  /**
   * Thread chosen by the last SelectEvent, waiting for a mute time. It is reset to null by a
   * backdrop tap and when a mute request ends.
   */
  private String threadId;
  /**
   * Only set while a mute request is in flight; dismissDialog closes whichever dialog was shown
   * last.
   */
  private LoadingDialog loadingDialog;

  public static ConnectorFragment newInstance() {
    return new ConnectorFragment();
  }

  public ConnectorFragment() {
    // Sets the enabled flag inherited from BaseFragment to false for each new instance.
    enabled = false;
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.connector_layout, container, false);

    // Binds the @BindView fields and the @OnClick and @OnTouch handlers; the returned Unbinder is
    // released in onDestroyView.
    unbinder = ButterKnife.bind(this, view);

    // Must follow the bind, since it uses the bound pullToRefreshLayout.
    setupRefreshLayout();

    return view;
  }

  /**
   * Any touch on these views hides the toolbar menu. Returning false leaves the touch unconsumed,
   * so the views still scroll and click normally.
   */
  @OnTouch({R.id.recycler_view, R.id.pull_to_refresh_layout, R.id.top_toolbar, R.id.verify_email_prompt})
  boolean touchedView() {
    toolbarMenu.setVisibility(View.GONE);
    return false;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    adapter = new ConnectorAdapter();
    recyclerView.setAdapter(adapter);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only vertical scrolling clears toolbar focus and hides the keyboard; a scroll with dy of
        // 0 leaves them alone.
        if (dy != 0) {
          clearToolbarFocus();
        }
      }
    });

    // Now show the SnackBar if the argument is here
    if (getArguments() != null) {
      if (getArguments().getBoolean("SHOW_INVITE_SNACKBAR", false)) {
        ToastModel.newBuilder()
        .setDuration(0)
        .setMessage("Invites sent!")
        .build()
        .show(getContext());
        // Removing the flag keeps the toast from showing again when the view is recreated with the
        // same arguments.
        getArguments().remove("SHOW_INVITE_SNACKBAR");
      }
    }
    // Tapping outside the mute options closes them without muting.
    backdrop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideMuteOptions();
        // Dropping the selection means a later TimeResourceEvent is ignored instead of muting this
        // thread.
        threadId = null;
      }
    });
    topToolbar.setTitle("Home");
    topToolbar.setupToolbarMenu(new ConnectorTopToolbar.MenuCallbacks() {
      @Override
      protected void onMenuClicked() {
        super.onMenuClicked();
        // Toggles the menu: if it is visible it becomes gone, and from gone or invisible it
        // becomes visible.
        boolean toClose = toolbarMenu.getVisibility() == View.VISIBLE;
        toolbarMenu.setVisibility(toClose ? View.GONE : View.VISIBLE);
      }

      @Override
      protected void onProfileClicked() {
        super.onProfileClicked();
        // Opening the profile always closes the menu.
        toolbarMenu.setVisibility(View.GONE);
      }
    });
    EventBus.getInstance().post(new RefreshRequestEvent());
  }

  /**
   * Gives the toolbar a click handler that does nothing; touches on it still reach touchedView,
   * which hides the menu.
   */
  @OnClick(R.id.top_toolbar)
  void clickedToolbar() {
    /*No Op*/
  }

  private void updateEmailPromptVisibility() {
    User user = HelpfulApplication.getCurrentUser(getContext());
    // The prompt is hidden only when a current user exists and either the email is verified or the
    // domain is validated. With no current user it is shown.
    if ((user != null && user.isEmailVerified()) || user != null && user.isValidatedDomain()) {
      verifyEmailPrompt.setVisibility(View.GONE);
    } else {
      verifyEmailPrompt.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // This can run before the view is bound, which clearToolbarFocus tolerates through its null
    // check.
    clearToolbarFocus();
  }

  private void clearToolbarFocus() {
    // The toolbar is null before binding and after unbind nulls it; in either case neither focus
    // nor keyboard is touched.
    if (topToolbar != null) {
      topToolbar.clearFocus();
      KeyboardUtils.hideKeyboard(getActivity());
    }
  }

  @OnClick(R.id.verify_email_prompt)
  void onVerifyEmailPromptClicked() {
    Logger.infoObject(this, "Resending verification email");

    // Sent without waiting for the result: the toast and prompt update below run at once, and the
    // outcome only reaches the logging subscriber.
    ApiClients.getApi().resendVerificationEmail()
    .subscribeOn(RemoteRepository.networkScheduler)
    .cache()
    .subscribe(new LoggingSubscriber("Resend email"));

    ToastModel.newBuilder()
    .setMessage("Verification email resent")
    .setDuration(-1)
    .build()
    .show(getContext().getApplicationContext());

    updateEmailPromptVisibility();
  }

  /**
   * Only posts an OpenEvent; the bus handler below is what starts TemplateGroupActivity.
   */
  @OnClick({R.id.new_group_button}) void clickedNewGroup() {
    EventBus.getInstance().post(new OpenEvent());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Nulls the bound views, so no handler may touch them after this point.
    unbinder.unbind();
  }

  @Override
  public void onResume() {
    super.onResume();

    Logger.infoObject(this, "onResume");

    // A fresh composite is needed because onPause unsubscribed the previous one, and an
    // unsubscribed composite cannot hold new work.
    subscriptions = new CompositeSubscription();

    EventBus.getInstance().post(new ActionDialogDismissedEvent());

    // Clear focus if it has focus
    clearToolbarFocus();

    // Subscribe to EventBus events
    subscribeToEvents();

    // Request Connector Data
    loadConnector(false);

    updateEmailPromptVisibility();

    // Hide keyboard if showing
    KeyboardUtils.hideKeyboard(getActivity());
  }

  @Override
  public void onPause() {
    // Stops the bus subscriber and every load tracked since onResume. Because messagesSubscription
    // is also in the composite, it ends up unsubscribed, so the next loadMessages creates a new
    // one.
    subscriptions.unsubscribe();

    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Subscribe to events from other views
   */
  private void subscribeToEvents() {
    // Events are handled on the main thread because the handler updates views and starts
    // activities.
    Subscription eventBusSub = EventBus.getInstance().getObservable()
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new EventSubscriber(this));
    subscriptions.add(eventBusSub);
  }

  /**
   * Loads the cached directory and then the message buckets
   */
  private void loadConnector(final boolean forceCacheUpdate) {
    // Uses the application context for the cache directory and the repository calls.
    final Context context = getContext().getApplicationContext();
    final File baseDir = SimpleCache.getBaseDir(context);
    // A forced load first posts a RefreshRequestEvent; a plain load does not.
    if (forceCacheUpdate) EventBus.getInstance().post(new RefreshRequestEvent());
    adapter.notifyDataSetChanged();

    // The flag is passed to the caching observable together with the remote directory loader; the
    // load runs on the network scheduler and the result is delivered on the main thread.
    Subscription sub = SimpleCache.createCachingObservable(baseDir, Directory.class, RemoteRepository.loadDirectory(context), forceCacheUpdate)
    .subscribeOn(RemoteRepository.networkScheduler)
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new LoggingSubscriber(this, "loadConnectorData") {
      @Override
      public void onNext(Object event) {
        onDirectoryLoaded((Directory) event);
      }

      public void onDirectoryLoaded(Directory result) {
        // Calls the base onNext first, then stores the directory's employee list on the
        // application.
        super.onNext(result);

        HelpfulApplication.setEmployees(result.getEmployeeList());

        // Threads are fetched from the server into the bucket table, which the subscription in
        // loadMessages observes. A forced reload fetches them all instead of the changes since
        // the last sync.
        subscriptions.add(RemoteRepository.syncThreads(context, forceCacheUpdate)
        .subscribe(new LoggingSubscriber(ConnectorFragment.this, "syncThreads")));

        // The flag decides whether loadMessages posts a dismissing ActionDialogDismissedEvent.
        // Pull-to-refresh passes true and posts it; onResume and ReloadEvent pass false and do
        // not.
        loadMessages(forceCacheUpdate);
      }
    });

    // Tracks the directory load so onPause cancels it. The sync and bucket subscriptions are added
    // separately once a directory arrives.
    subscriptions.add(sub);
  }

  private void loadMessages(boolean dismissDialog) {
    if (dismissDialog) EventBus.getInstance().post(new ActionDialogDismissedEvent(true));

    // Make sure not already subscribed on messages
    if (messagesSubscription == null || messagesSubscription.isUnsubscribed()) {
      messagesSubscription = BucketTable.getInstance(getContext())
      .observeBuckets()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new LoggingSubscriber(this, "Load messages") {
        @Override
        public void onNext(Object event) {
          // The table emits bucket lists, which are cast here before use.
          onBucketsLoaded((List<Bucket>) event);
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);

          // Posts DismissEvent on error, just as the success path does on each emission.
          EventBus.getInstance().post(new DismissEvent());
        }

        public void onBucketsLoaded(List<Bucket> result) {
          super.onNext(result);

          // Each emission from the table posts DismissEvent before its list goes to the adapter.
          EventBus.getInstance().post(new DismissEvent());

          addMessages(result);
        }
      });

      subscriptions.add(messagesSubscription);
    }
  }

  private void addMessages(List<Bucket> buckets) {
    // Copy the list before handing it to the adapter
    List<Bucket> bucketList = new ArrayList<>(buckets.size());
    bucketList.addAll(buckets);

    // A newer list replaces a load still running, so the older list can't land after it.
    if (bucketsLoad != null) bucketsLoad.unsubscribe();
    bucketsLoad = adapter.loadBuckets(getContext(), bucketList);

    // Each bucket load is also tracked by the composite, so onPause cancels it.
    subscriptions.add(bucketsLoad);
  }

  private void setupRefreshLayout() {
    pullToRefreshLayout.setMaterialRefreshListener(new com.cjj.MaterialRefreshListener() {
      @Override
      public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
        // Pull-to-refresh forces a fresh load, but the spinner finishes at once instead of waiting
        // for the data to arrive.
        loadConnector(true);
        materialRefreshLayout.finishRefresh();
      }

      @Override
      public void onfinish() {
        super.onfinish();
      }
    });
  }

  /**
   * Makes request to server to leave the group, and on success, it will update locally as well
   */
  private void leaveGroup(final String groupId) {
    // The current user id from preferences names who leaves the group.
    String userId = PreferenceUtils.getCurrentUserId(getContext());
    ApiClients.getApi().leaveGroup(groupId, userId)
    .doOnNext(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        removeLocalBucket(aVoid);
      }

      public void removeLocalBucket(Void result) {
        BucketTable.getInstance(getContext()).deleteBucket(groupId);
      }
    })
    .cache()
    .subscribeOn(RemoteRepository.networkScheduler)
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Subscriber<Void>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        ToastModel.newBuilder()
        .setMessage("An error occurred upon leaving the group. Please try again.")
        .setDuration(0)
        .build()
        .show(getContext());
        Logger.error("Leaving group failed", e);
      }

      @Override
      public void onNext(Void aVoid) {
        onLeaveGroupSuccess(aVoid);
      }

      public void onLeaveGroupSuccess(Void result) {
        // On success, a dismissal event is posted for listeners of the action dialog.
        EventBus.getInstance().post(new ActionDialogDismissedEvent());
      }
    });
  }

  /**
   * Before confirming the leave, make sure the user wants to
   */
  private void showLeaveGroupDialog(final String groupId) {
    // Create title
    CustomFontTextView textView = new CustomFontTextView(getContext());
    textView.setText(R.string.leave_group_question);
    textView.setCustomFont(R.string.font_regular);
    textView.setTextSize(18);
    // Padding is 24dp left and right and 20dp on top, each converted to pixels for the screen
    // density, with none at the bottom.
    textView.setPadding(MiscUtils.densityToPixels(getContext(), 24), MiscUtils.densityToPixels(getContext(), 20), MiscUtils.densityToPixels(getContext(), 24), 0);

    // Build alertDialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setCustomTitle(textView)
    .setMessage("You won't receive any new messages, and the group will go on without you.")
    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Do nothing, just close the dialog
      }
    })
    .setNegativeButton("Leave ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        leaveGroup(groupId);
      }
    });

    // Set button styles
    AlertDialog dialog = builder.create();
    // AlertDialog returns its buttons only after the dialog is created, so styling has to follow
    // show().
    dialog.show();
    Button negBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    posBtn.setTypeface(TypefaceCache.loadTypeface(getContext(), getContext().getString(R.string.font_medium)));
    posBtn.setTextSize(14);
    negBtn.setTypeface(TypefaceCache.loadTypeface(getContext(), getContext().getString(R.string.font_medium)));
    negBtn.setTextSize(14);
    // Leave is drawn in red and Cancel in the theme colour.
    negBtn.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.red));
    posBtn.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.helpful_theme));
  }

  private void hideMuteOptions() {
    backdrop.setVisibility(View.GONE);
    muteLayout.setVisibility(View.GONE);
  }

  private void dismissDialog() {
    // Does nothing if no loading dialog was ever shown.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  private void showDialog() {
    // Each call builds a new dialog and overwrites the reference, so only the latest one can be
    // dismissed.
    loadingDialog = new LoadingDialog(getContext());
    loadingDialog.show();
  }

  /**
   * Bus subscriber that dispatches each event by its runtime type. At most one branch runs, and
   * events of unmatched types are ignored.
   */
  private class EventSubscriber extends LoggingSubscriber {

    EventSubscriber(@NonNull Object source) {
      super(source, "EventBus");
    }

    @Override
    public void onNext(Object o) {
      handleEvent((BaseEvent) o);
    }

    public void handleEvent(BaseEvent event) {
      // The base onNext runs first for logging; then the checks go in order, so the first matching
      // type wins.
      super.onNext(event);

      if (event instanceof CloseEvent) {
        blankStateProgressBar.setVisibility(View.GONE);
      } else if (event instanceof EmptyEvent) {
        updateEmailPromptVisibility();
      } else if (event instanceof ThreadClickedEvent) {
        Bucket bucket = ((ThreadClickedEvent) event).item;
        Logger.infoObject(ConnectorFragment.this, "Opening thread from OnVideoItemClickEvent");
        // Opens the clicked bucket's thread, passing its bucket id and message id.
        ThreadActivity.start(getActivity(), bucket.getId(), bucket.getMsgId(), false);
      } else if (event instanceof ReloadEvent) {
        // Reloads with forceCacheUpdate false, so no RefreshRequestEvent is posted and
        // loadMessages sends no dismissal.
        loadConnector(false);
      } else if (event instanceof RefreshEvent) {
        recyclerView.smoothScrollToPosition(0);
      } else if (event instanceof PrivateSendEvent ||
      event instanceof ConnectionToastEvent ||
      event instanceof CameraErrorEvent) {
        // These three events only redraw the list.
        adapter.notifyDataSetChanged();
      } else if (event instanceof OpenEvent) {
        TemplateGroupActivity.start(getActivity(), false);
      } else if (event instanceof DeleteEvent) {
        ConversationItem item = ((DeleteEvent) event).getItem();
        // A DeleteEvent without an item is ignored.
        if (item != null) {
          new ConnectorUpdateActionDialog(getActivity(), item).show();
        }
      } else if (event instanceof TextEvent) {
        // Sends the event's text to updateVideoTimestamp; the subscription is added to the
        // composite below, so onPause cancels it.
        Subscription s = RemoteRepository.updateVideoTimestamp(((TextEvent) event).getText())
        .subscribe(new Subscriber<Void>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            ToastModel.newBuilder()
            .setMessage("An error occurred marking as read. Please try again.")
            .setDuration(0)
            .build()
            .show(getContext());
            Logger.warn("Failed to mute thread id: {}", threadId, e);
            threadId = null;
            dismissDialog();
          }

          @Override
          public void onNext(Void aVoid) {
            onSuccess(aVoid);
          }

          public void onSuccess(Void result) {
            EventBus.getInstance().post(new ActionDialogDismissedEvent());
          }
        });
        subscriptions.add(s);
      } else if (event instanceof ItemEvent) {
        // Reads the item's title into a local threadId that shadows the field, so archiving
        // neither needs nor clears a pending mute selection.
        final String threadId = ((ItemEvent) event).getItem().getTitle();
        // The archive time is the current instant in UTC.
        ApiClients.getApi().archiveThread(threadId, ArchivedAt.of(DateTime.now().withZone(DateTimeZone.UTC)))
        .subscribeOn(RemoteRepository.networkScheduler)
        .cache()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Void>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            ToastModel.newBuilder()
            .setMessage("An error occurred upon archiving. Please try again.")
            .setDuration(0)
            .build()
            .show(getContext());
            Logger.warn("Failed to archive thread id: {}", threadId, e);
          }

          @Override
          public void onNext(Void aVoid) {
            onSuccess(aVoid);
          }

          public void onSuccess(Void result) {
            EventBus.getInstance().post(new ActionDialogDismissedEvent());
          }
        });
      } else if (event instanceof TimeResourceEvent) {
        // Muting needs a thread stored by an earlier SelectEvent. Without one, the event is
        // ignored. The loading dialog stays open until the request finishes; success and failure
        // both clear the thread and close it.
        if (StringUtils.isNotBlank(threadId)) {
          hideMuteOptions();
          showDialog();
          // The mute-until value is taken from the event's time field.
          ApiClients.getApi().muteThread(threadId, MuteUntil.of(((TimeResourceEvent) event).time))
          .subscribeOn(RemoteRepository.networkScheduler)
          .cache()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
              ToastModel.newBuilder()
              .setMessage("An error occurred upon muting. Please try again.")
              .setDuration(0)
              .build()
              .show(getContext());
              Logger.warn("Failed to mute thread id: {}", threadId, e);
              threadId = null;
              dismissDialog();
            }

            @Override
            public void onNext(Void aVoid) {
              onSuccess(aVoid);
            }

            public void onSuccess(Void result) {
              EventBus.getInstance().post(new ActionDialogDismissedEvent());
              // Clearing the selection means a second TimeResourceEvent without a new SelectEvent
              // is ignored.
              threadId = null;
              dismissDialog();
            }
          });
        }
      } else if (event instanceof SelectEvent) {
        // The selection is stored for the TimeResourceEvent that the mute options post.
        threadId = ((SelectEvent) event).getItem().getTitle();
        // The backdrop appears with the mute layout, so tapping outside the options dismisses
        // both.
        backdrop.setVisibility(View.VISIBLE);
        muteLayout.setVisibility(View.VISIBLE);
      } else if (event instanceof ShowItemEvent) {
        // The item's title is used as the group id for the leave confirmation and request.
        showLeaveGroupDialog(((ShowItemEvent) event).getItem().getTitle());
      }
    }
  }
}
