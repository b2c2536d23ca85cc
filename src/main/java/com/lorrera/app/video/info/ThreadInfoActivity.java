/*
 * Shows and edits the settings of one conversation thread whose id arrives as an intent extra. A
 * RecyclerView lists rows for notifications, a reminder, mark-as-read, leave group, add people and
 * the thread's members. While resumed, the activity watches the bucket table and rebuilds the rows
 * through bindThread on every change, loads reminders from the server, and listens on the app
 * event bus. Row holders post events instead of acting themselves, and the bus handler makes the
 * network calls for leaving, marking read, muting and showing profiles. All subscriptions live in
 * a CompositeSubscription created in onResume and cleared in onPause.
 */
package com.lorrera.app.video.info;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.employee.EmployeeProfileDialog;
import com.lorrera.app.events.ActionDialogDismissedEvent;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.ThreadReminder;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.events.IdEvent;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.DaySelectorView;
import com.lorrera.app.views.MultiEmployeePictureView;
import com.lorrera.app.views.SlideUpLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.DateTime;
import org.joda.time.Instant;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ThreadInfoActivity extends BaseActivity {
  /**
   * Key of the only extra this activity reads; start writes it and onDataReady reads it.
   */
  private static final String EXTRA_THREAD_ID = "thread_id";

  /**
   * View type of member rows, and also the fallback onCreateViewHolder uses for any type it does
   * not know.
   */
  public static final int VIEW_TYPE_DEFAULT = 0;

  @BindView(android.R.id.content)
  ViewGroup contentView;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.delete_people_button)
  View deletePeopleButton;
  @BindView(R.id.thread_title_name)
  TextView threadTitleName;

  /**
   * Inflated on the first NotificationsClickedEvent while unmuted, added to the content view and
   * reused after that. It is null until then, which onBackPressed checks.
   */
  private SlideUpLayout muteLayout;
  private ThreadAdapter adapter;
  /**
   * Recreated in every onResume and cleared in onPause, so each request started through it is
   * unsubscribed when the activity pauses.
   */
  private CompositeSubscription subscriptions;

  private String threadId;
  private String groupName;
  /**
   * Set from the matched bucket in handleBuckets. It decides whether the title can be renamed,
   * which reminder position is refreshed, and which name the reminder body uses.
   */
  private boolean isGroup;
  /**
   * Number of removal requests still waiting for a reply: deletePeople sets it to the selection
   * size and each success decrements it.
   */
  private int pendingRemovals = 0;
  /**
   * Mirrors the thread's mute state; the NotificationsClickedEvent handler reads it to choose
   * between unmuting and showing the mute choices.
   */
  private boolean muted;
  /**
   * Created only for group threads in bindThread. setMuted dereferences it, so it must exist
   * before that method runs.
   */
  private NotificationItem notificationItem;
  /**
   * Created once in onDataReady and put into every list bindThread builds, so reminder edits
   * survive bucket updates; the reminder holder always binds this instance.
   */
  private ReminderItem reminderItem;

  public static void start(@NonNull Activity activity, @NonNull String threadId) {
    final Intent intent = new Intent(activity, ThreadInfoActivity.class);
    intent.putExtra(EXTRA_THREAD_ID, threadId);
    activity.startActivity(intent);
  }

  @Override protected int getLayoutResource() {
    return R.layout.thread_info_activity;
  }

  /**
   * A missing or blank thread id is reported to crash reporting and the activity is finished.
   */
  @Override protected void onDataReady() {
    threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);
    if (StringUtils.isNullOrBlank(threadId)) {
      com.crash.reporting.CrashReporter.logException(new RuntimeException("Why were we started without a thread id?"));
      finish();
    }
    adapter = new ThreadAdapter(threadId);
    reminderItem = new ReminderItem();
    recyclerView.setAdapter(adapter);
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.thread_title_name)
  public void onThreadTitleClicked() {
    // Only group threads can be renamed; isGroup is set once handleBuckets has matched a bucket.
    if (!isGroup) {
      return;
    }

    final View alertLayout = LayoutInflater.from(ThreadInfoActivity.this).inflate(R.layout.alert_rename_group, null);

    final String currentName = groupName;
    final EditText nameInput = (EditText) alertLayout.findViewById(R.id.edit_text);
    final TextInputLayout inputLayout = (TextInputLayout) alertLayout.findViewById(R.id.text_input_layout);
    // Prefills the current name with the cursor placed at its end.
    if (StringUtils.isNotBlank(currentName)) {
      nameInput.setText(currentName);
      nameInput.setSelection(nameInput.getText().length());
    }
    // The positive button gets a null listener here and its real one after show().
    final android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(this)
        .setTitle(R.string.rename_group)
        .setView(alertLayout)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(getString(R.string.save), null)
        .create();

    alert.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialogInterface) {
        KeyboardUtils.showKeyboard(nameInput);
      }
    });

    alert.show();

    // The button exists only after show(). Giving it its own listener keeps the dialog open when
    // the name is blank so the error can show; a listener passed to the builder would dismiss the
    // dialog on every tap.
    Button saveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        final String name = nameInput.getText().toString();
        if (StringUtils.isNullOrBlank(name)) {
          inputLayout.setError("Please enter a group name");
        } else {
          // The new name is shown at once, before the server replies; onError puts currentName
          // back on the title.
          groupName = name;
          threadTitleName.setText(nameInput.getText());
          final Subscription subscription = RemoteRepository
              .renameVideoGroup(threadId, name)
              .subscribe(new LoggingSubscriber<VideoGroup>(this, "Update group subscriber") {
                @Override public void onError(Throwable error) {
                  threadTitleName.setText(currentName);
                  ToastModel.newBuilder()
                      .message("An error occurred upon renaming the group. Please try again.")
                      .duration(Toast.LENGTH_SHORT)
                      .build()
                      .show(ThreadInfoActivity.this);
                }
              });
          // Added to subscriptions so the rename request is unsubscribed in onPause.
          subscriptions.add(subscription);
          alert.dismiss();
        }
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();

    // A new composite on every resume; onPause clears it.
    subscriptions = new CompositeSubscription();

    // Emits the whole bucket list on each change, and each emission rebuilds this thread's rows on
    // the main thread.
    final Subscription subscription = BucketTable
        .getInstance(this)
        .observeBuckets()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Bucket>>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            Logger.error("Failed to get messages", e);
          }

          @Override public void onNext(List<Bucket> buckets) {
            handleBuckets(buckets);
          }

          // Finds the bucket whose id equals threadId and binds it. For one-on-one threads it
          // removes the title's compound drawables, matching the title click that only renames
          // groups.
          protected void handleBuckets(List<Bucket> buckets) {
            boolean found = false;
            for (Bucket bucket : buckets) {
              if (threadId.equals(bucket.getId())) {
                bindThread(bucket);
                found = true;
                isGroup = bucket.isGroup();
                if (bucket.isOneOnOne()) {
                  threadTitleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
              }
            }
            // No bucket matches this thread: bind one created from the thread id
            if (!found) {
              isGroup = false;
              bindThread(Bucket.create(threadId));
              threadTitleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
          }
        });

    // Every object posted on the app bus is cast to BaseEvent and dispatched by its class. Row
    // holders and dialogs post these events, so the actions they trigger run here with the
    // activity's state and subscriptions.
    final Subscription eventSubscription = EventBus
        .getInstance()
        .getObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new LoggingSubscriber(this, "EventBus") {
          @Override public void onNext(Object object) {
            final BaseEvent event = (BaseEvent) object;
            super.onNext(event);
            // Posted by the leave-group confirmation. The current user leaves the thread, and
            // doOnNext deletes the local bucket on the network scheduler before the result reaches
            // the main thread for the toast and finishAffinity.
            if (event instanceof StringPairEvent) {
              final String currentUserId = HelpfulApplication.getCurrentUser(ThreadInfoActivity.this).getId();
              subscriptions.add(ApiClients.getService().leaveThread(threadId, currentUserId)
                  .doOnNext(new Action1<Void>() {
                    @Override public void call(Void nothing) {
                      BucketTable
                          .getInstance(ThreadInfoActivity.this)
                          .deleteBucket(threadId);
                    }
                  }).cache()
                  .subscribeOn(RemoteRepository.networkScheduler)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber<Void>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                      ToastModel.newBuilder()
                          .message("An error occurred upon leaving the group. Please try again.")
                          .duration(Toast.LENGTH_SHORT)
                          .build()
                          .show(ThreadInfoActivity.this);
                      Logger.error("Leaving group failed", e);
                    }

                    @Override public void onNext(Void nothing) {
                      // second carries the group name from ThreadHeaderItem; a blank name picks
                      // the toast text without a name.
                      final String groupName = ((StringPairEvent) event).second;
                      final String toastMessage = StringUtils.isNullOrBlank(groupName)
                          ?
                          getString(R.string.toast_left_group)
                          : getString(R.string.toast_left_group_with_name, groupName);
                      ToastModel.newBuilder()
                          .emoji("\uD83D\uDC94")
                          .message(toastMessage)
                          .duration(Toast.LENGTH_SHORT)
                          .build()
                          .show(ThreadInfoActivity.this);

                      // Finish all activities of this task with the same affinity
                      finishAffinity();
                    }
                  }));
            } else if (event instanceof IdEvent) {
              // MarkReadViewHolder posts the thread id in this event, and it is passed to
              // recordTimestamp unchanged.
              final String timestamp = ((IdEvent) event).getId();
              showLoadingOverlay();
              // The loading overlay shown just above is hidden on both success and error.
              final LoggingSubscriber<Void> subscriber = new LoggingSubscriber<Void>(this, "Mark thread as read") {
                @Override
                public void onNext(Void aVoid) {
                  super.onNext(aVoid);
                  hideLoadingOverlay();
                }

                @Override
                public void onError(Throwable error) {
                  super.onError(error);
                  hideLoadingOverlay();
                  ToastModel
                      .newBuilder()
                      .message("We were unable to mark your messages as read")
                      .emoji("\uD83D\uDC94")
                      .build()
                      .show(getApplicationContext());
                }
              };
              // doOnNext sits after observeOn, so the dismissed event is posted on the main thread
              // before the subscriber's onNext hides the overlay.
              subscriptions.add(RemoteRepository.recordTimestamp(timestamp)
                  .subscribeOn(RemoteRepository.networkScheduler)
                  .observeOn(AndroidSchedulers.mainThread())
                  .cache()
                  .doOnNext(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                      EventBus.getInstance().post(new ActionDialogDismissedEvent());
                    }
                  })
                  .subscribe(subscriber));
            } else if (event instanceof TextEvent) {
              // A rename or a removal was accepted: the thread's changes are fetched into the
              // bucket table, which rebinds the list.
              subscriptions.add(RemoteRepository.syncThreads(ThreadInfoActivity.this, false)
                  .subscribe(new LoggingSubscriber<Void>(this, "Sync after group change")));
            } else if (event instanceof AddPeopleEvent) {
              // Posted by the add-people row; the group flag tells the next screen what kind of
              // thread it is adding to.
              AddPeopleActivity.startForThread(ThreadInfoActivity.this, threadId, isGroup);
            } else if (event instanceof EmployeeEvent) {
              final Employee employee = ((EmployeeEvent) event).employee;

              final EmployeeProfileDialog profileDialog = new EmployeeProfileDialog(ThreadInfoActivity.this, employee);
              profileDialog.show();
            } else if (event instanceof NotificationsClickedEvent) {
              // If the thread is muted, the row shows unmuted at once through setMuted(false), and
              // a failed request reverts it with setMuted(true). If it is not muted, the mute
              // choices slide up instead.
              if (muted) {
                Logger.infoObject(ThreadInfoActivity.this, "Disable muting");
                setMuted(false);
                ApiClients.getService()
                    .unmuteThread(threadId)
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                      @Override public void onCompleted() {
                      }

                      @Override public void onError(Throwable e) {
                        ToastModel.newBuilder()
                            .message("An error occurred upon disabling muting. Please try again.")
                            .duration(0)
                            .build()
                            .show(ThreadInfoActivity.this);
                        Logger.warn("Failed to mute thread id: {}", threadId, e);
                        setMuted(true);
                      }

                      @Override public void onNext(Void aVoid) {
                        EventBus.getInstance().post(new ActionDialogDismissedEvent());
                      }
                    });
              } else {
                Logger.infoObject(ThreadInfoActivity.this, "Show mute layout");
                // The mute layout is inflated and attached on first use only; later taps reuse it.
                if (muteLayout == null) {
                  muteLayout = (SlideUpLayout) LayoutInflater.from(ThreadInfoActivity.this).inflate(R.layout.slide_up_layout, contentView, false);
                  muteLayout.inflateIntoContent(R.layout.mute_layout);
                  contentView.addView(muteLayout);
                }
                muteLayout.show();
              }
            } else if (event instanceof TimeResourceEvent) {
              // Carries the chosen end time and the id of the chosen option. The row shows muted
              // right away, and setMuted(false) restores it if the request fails.
              muteLayout.hide();
              setMuted(true);
              final DateTime time = ((TimeResourceEvent) event).time;
              final int resId = ((TimeResourceEvent) event).resId;
              ApiClients.getService()
                  .muteThread(threadId, MuteUntil.of(time))
                  .subscribeOn(RemoteRepository.networkScheduler)
                  .cache()
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber<Void>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                      ToastModel.newBuilder()
                          .message("An error occurred upon muting. Please try again.")
                          .duration(0)
                          .build()
                          .show(ThreadInfoActivity.this);
                      Logger.warn("Failed to mute thread id: {}", threadId, e);
                      setMuted(false);
                    }

                    @Override public void onNext(Void aVoid) {
                      EventBus.getInstance().post(new ActionDialogDismissedEvent());
                      // The option id picks the duration in the toast text; any other id gets the
                      // indefinite message.
                      switch (resId) {
                        case R.id.one_hour:
                          ToastModel.newBuilder()
                              .emoji("\uD83D\uDD15")
                              .message(getString(R.string.toast_muted_group, "1 hour"))
                              .duration(0)
                              .build()
                              .show(ThreadInfoActivity.this);
                          break;
                        case R.id.three_hour:
                          ToastModel.newBuilder()
                              .emoji("\uD83D\uDD15")
                              .message(getString(R.string.toast_muted_group, "3 hours"))
                              .duration(0)
                              .build()
                              .show(ThreadInfoActivity.this);
                          break;
                        case R.id.one_day:
                          ToastModel.newBuilder()
                              .emoji("\uD83D\uDD15")
                              .message(getString(R.string.toast_muted_group, "24 hours"))
                              .duration(0)
                              .build()
                              .show(ThreadInfoActivity.this);
                          break;
                        default:
                          ToastModel.newBuilder()
                              .emoji("\uD83D\uDD15")
                              .messageRes(R.string.toast_muted_group_indefinitely)
                              .duration(0)
                              .build()
                              .show(ThreadInfoActivity.this);
                          break;
                      }
                    }
                  });

            } else if (event instanceof EmployeeSelectedEvent) {
              // Posted on a long press of a member row. The delete button fades in from fully
              // transparent and the adapter enters selection mode.
              deletePeopleButton.setAlpha(0.0f);
              deletePeopleButton.setVisibility(View.VISIBLE);

              deletePeopleButton.animate()
                  .alpha(1f)
                  .setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {

                    }

                    @Override public void onAnimationEnd(Animator animation) {
                      deletePeopleButton.setAlpha(1f);
                    }

                    @Override public void onAnimationCancel(Animator animation) {

                    }

                    @Override public void onAnimationRepeat(Animator animation) {

                    }
                  }).start();
              adapter.setSelectionMode(true);
            }
          }
        });


    subscriptions.add(subscription);
    subscriptions.add(eventSubscription);

    // Reminders are fetched on every resume; the result updates the shared reminderItem.
    loadReminders();
  }

  /**
   * Copies the server reminder whose threadId matches this thread into reminderItem, then
   * refreshes the reminder row. If several match, the last one wins. If none matches, the item
   * keeps its current values, which for a new item are off, 9:00:00 and Monday to Friday. The days
   * arrive comma-separated, so "MONDAY,FRIDAY" becomes a set of two, the same keys
   * bindDaySelectors uses.
   */
  private void loadReminders() {
    showLoadingOverlay();

    // Get thread reminder data
    subscriptions.add(
      ApiClients.getService().getThreadReminders()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(RemoteRepository.networkScheduler)
      .subscribe(new LoggingSubscriber<List<ThreadReminder>>(this, "Thread reminder subscriber") {
        @Override public void onNext(List<ThreadReminder> threadReminders) {
          handleReminders(threadReminders);
        }

        protected void handleReminders(List<ThreadReminder> threadReminders) {
          Logger.info("Got list size of thread reminders: {}", threadReminders.size());
          for (ThreadReminder threadReminder : threadReminders) {
            if (threadReminder.threadId().equals(threadId)) {
              // A blank disabledAt means the reminder is on.
              reminderItem.reminderEnabled = StringUtils.isNullOrBlank(threadReminder.disabledAt());
              reminderItem.reminderId = threadReminder.id();
              final String[] daysOfWeek = threadReminder.daysOfWeek().split(",");
              reminderItem.daysOfWeek.clear();
              reminderItem.daysOfWeek.addAll(Arrays.asList(daysOfWeek));
              reminderItem.timeOfDay = threadReminder.timeOfDay();
            }
          }

          // Position 1 holds the reminder row in group lists, right after the notification row;
          // one-on-one lists start with it.
          adapter.notifyItemChanged(isGroup ? 1 : 0);
          hideLoadingOverlay();
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          hideLoadingOverlay();
        }
      })
    );
  }

  /**
   * Sets the field and the notification row item together, so the bus handler and the row read the
   * same state.
   */
  private void setMuted(boolean muted) {
    this.muted = muted;
    notificationItem.notificationsEnabled = !muted;
    adapter.notifyItemChanged(0);
  }

  @Override protected void onPause() {
    super.onPause();
    // Unsubscribes every request and stream started since onResume; the next onResume replaces the
    // composite.
    subscriptions.clear();
  }

  @SuppressWarnings("unused")
  @Override
  @OnClick(R.id.back_button)
  public void onBackPressed() {
    // Back first closes an open mute layout, then leaves selection mode, and only then closes the
    // activity. The layout's back button calls this too.
    if (muteLayout != null && muteLayout.isContentShown()) {
      muteLayout.hide();
    } else if (adapter.isSelectionMode()) {
      // The delete button fades out and is set to GONE only when the fade ends.
      deletePeopleButton.animate()
          .alpha(0f)
          .setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }

            @Override public void onAnimationEnd(Animator animation) {
              deletePeopleButton.setAlpha(0f);
              deletePeopleButton.setVisibility(View.GONE);
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
          }).start();
      // Leaving selection mode also clears every member's selection.
      adapter.setSelectionMode(false);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Sends one request per selected member id. Only when all have succeeded are the rows removed
   * and selection mode left through onBackPressed. For example, three ids set pendingRemovals to
   * 3, and the third success brings it to 0. An error hides the overlay and shows a toast but does
   * not decrement the count, so the rows stay.
   */
  @SuppressWarnings("unused")
  @OnClick(R.id.delete_people_button)
  public void deletePeople() {
    final List<String> idsToRemove = adapter.getSelectedIds();
    if (idsToRemove.isEmpty()) {
      return;
    }
    showLoadingOverlay();
    pendingRemovals = idsToRemove.size();

    for (String id : idsToRemove) {
      subscriptions.add(RemoteRepository.submitVideoAction(threadId, id)
          .cache()
          .subscribeOn(RemoteRepository.networkScheduler)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<Void>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
              hideLoadingOverlay();
              ToastModel.newBuilder()
                  .message("An error occurred while removing people from the group. Please try again.")
                  .duration(0)
                  .build()
                  .show(ThreadInfoActivity.this);
            }

            @Override public void onNext(Void aVoid) {
              if (--pendingRemovals <= 0) {
                adapter.removeSelected();
                hideLoadingOverlay();
                onBackPressed();
              }
            }
          }));
    }
  }

  /**
   * Builds the row list for a bucket. Groups put notifications at 0 and the reminder at 1; the
   * refreshes in setMuted and the reminder loader target those positions. A one-on-one thread
   * with no known employee gets an empty list.
   */
  private void bindThread(Bucket bucket) {
    final List<ListItem> list = new ArrayList<>();

    if (bucket.isGroup()) {
      groupName = bucket.getName();
      final String currentUserId = PreferenceUtils.getCurrentUserId(ThreadInfoActivity.this);
      // Members are long-clickable, and so selectable for removal, only when the current user owns
      // the group.
      final boolean userOwnsThread = bucket.getOwnerContactId().equals(currentUserId);
      threadTitleName.setText(StringUtils.isNullOrBlank(groupName)
          ? "Group"
          : groupName);
      // notificationItem is created before setMuted because setMuted writes to it.
      muted = bucket.isMuted();
      notificationItem = new NotificationItem(muted);
      setMuted(muted);
      list.add(0, notificationItem);
      list.add(1, reminderItem);
      if (bucket.hasNotSeenMessages()) {
        // The mark-read row is present only while the bucket has unseen messages, and it comes
        // after the two fixed rows.
        list.add(new MarkReadItem());
      }
      list.add(new ThreadHeaderItem(threadId, groupName));
      list.add(new AddPeopleItem());
      for (Employee employee : bucket.getMembers()) {
        list.add(new EmployeeItem(employee, userOwnsThread));
      }
    } else if (bucket.isOneOnOne()) {
      // The one-on-one bucket id is looked up as an employee id; if no employee is found, nothing
      // is added.
      final Employee employee = HelpfulApplication.getEmployee(bucket.getId());
      if (employee != null) {
        threadTitleName.setText(getString(R.string.thread_with, ContactUtils.getDisplayName(employee, true)));
        list.add(reminderItem);
        list.add(new AddPeopleItem());

        if (bucket.hasNotSeenMessages()) {
          list.add(new MarkReadItem());
        }

        // The one-argument constructor makes this member not long-clickable, so it cannot be
        // selected for removal.
        list.add(new EmployeeItem(employee));
      }
    }

    // setItems copies the list and redraws every row.
    adapter.setItems(list);
  }

  /**
   * Row for one member. In selection mode a tap toggles the checkbox, which records the selection
   * on the item. Otherwise a tap opens the profile and a long press selects the member and starts
   * selection mode.
   */
  static class EmployeeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
      View.OnLongClickListener {

    @android.support.annotation.Nullable private Employee employee;
    @BindView(R.id.remove_checkbox) CheckBox checkBox;
    @BindView(R.id.text_container) View textContainer;
    @BindView(R.id.name) TextView name;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.employee_image) MultiEmployeePictureView employeePictureView;

    private EmployeeItem item;

    /**
     * The checkbox starts visible or hidden according to the adapter's mode when the holder is
     * created, so bind can tell when the visibility changes and animate it.
     */
    EmployeeItemViewHolder(View view, boolean selectionMode) {
      super(view);
      ButterKnife.bind(this, view);
      checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    public void bind(@NonNull final EmployeeItem item) {
      Logger.infoObject(this, "binding {} to {}", item.employee.getFirstname(), System.identityHashCode(itemView));
      // Listeners are reset on every bind because the item's mode can change. In selection mode
      // the long-press listener is dropped, so only taps act.
      if (item.selectionMode) {
        itemView.setOnLongClickListener(null);
        itemView.setOnClickListener(this);
      } else {
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
      }
      this.item = item;
      employee = item.employee;
      employeePictureView.setEmployee(employee);
      name.setText(ContactUtils.getDisplayName(employee));
      title.setText(employee.getTitle());
      // Set after the listeners, because setOnLongClickListener makes the view long-clickable;
      // this line decides the final state.
      itemView.setLongClickable(item.longClickable);
      if (item.selectionMode) {
        // setChecked runs onChecked, which writes the same value back to the item.
        checkBox.setChecked(item.selected);
        // When the checkbox appears or disappears, the picture and the text shift sideways; a
        // one-shot TranslateOnLayoutChange on each slides it from its old place.
        if (checkBox.getVisibility() == View.GONE) {
          employeePictureView.addOnLayoutChangeListener(new TranslateOnLayoutChange());
          textContainer.addOnLayoutChangeListener(new TranslateOnLayoutChange());
          checkBox.setVisibility(View.VISIBLE);
        }
      } else if (checkBox.getVisibility() == View.VISIBLE) {
        employeePictureView.addOnLayoutChangeListener(new TranslateOnLayoutChange());
        textContainer.addOnLayoutChangeListener(new TranslateOnLayoutChange());
        checkBox.setVisibility(View.GONE);
      }
    }

    @OnCheckedChanged(R.id.remove_checkbox)
    public void onChecked(CompoundButton buttonView, boolean isChecked) {
      item.setSelected(isChecked);
    }

    @Override public void onClick(View v) {
      if (employee != null) {
        if (item.selectionMode) {
          // toggle goes through onChecked, which stores the new selection on the item.
          checkBox.toggle();
        } else {
          EventBus.getInstance()
              .post(new EmployeeEvent(employee));
        }
      }
    }

    @Override public boolean onLongClick(View v) {
      if (employee != null) {
        // The item is marked selected before the event switches the adapter into selection mode,
        // so the rebound checkbox shows as checked.
        item.setSelected(true);
        EventBus
            .getInstance()
            .post(new EmployeeSelectedEvent(employee));
        return true;
      }
      // Returning false leaves the long press unconsumed.
      return false;
    }
  }

  // Animates a view from its previous horizontal position to its new one after the next layout pass
  private static class TranslateOnLayoutChange implements View.OnLayoutChangeListener {
    @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      Logger.infoObject(this, "onLayoutChange: {} -> {} {}", v, oldLeft, left);
      // delta is the old left minus the new left. A view that moved 48 px right gets delta -48,
      // starts drawn 48 px left of its new place and animates to 0 over 200 ms.
      final int delta = oldLeft - left;
      // A layout pass with no sideways move keeps the listener for the next pass; it is removed
      // only once it has animated.
      if (Math.abs(delta) > 0) {
        v.removeOnLayoutChangeListener(this);
        v.setTranslationX(delta);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", delta, 0);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
      }
    }
  }

  /**
   * Tapping posts NotificationsClickedEvent. While the row is disabled in selection mode it is
   * dimmed and not clickable.
   */
  static class NotificationViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    @BindView(R.id.state) TextView state;

    NotificationViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      view.setOnClickListener(this);
    }

    public void bind(NotificationItem item) {
      if (item.enabled) {
        itemView.setAlpha(1f);
        itemView.setClickable(true);
      } else {
        itemView.setAlpha(0.5f);
        itemView.setClickable(false);
      }
      // The text and colour follow notificationsEnabled: theme colour when on, faded black when
      // off.
      state.setText(item.notificationsEnabled ? R.string.on : R.string.off);
      final int colorResId = item.notificationsEnabled ? R.color.helpful_theme : R.color.helpful_black_alpha30;
      state.setTextColor(android.support.v4.content.ContextCompat.getColor(state.getContext(), colorResId));
    }

    @Override
    public void onClick(View v) {
      EventBus.getInstance().post(new NotificationsClickedEvent());
    }
  }

  /**
   * Not static, so it can reach the adapter, subscriptions, threadId, isGroup and groupName.
   * Switch, time and day edits write straight into the shared ReminderItem, and each is sent to
   * the server through saveReminder.
   */
  class ReminderViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    @BindView(R.id.reminder_title) CustomFontTextView reminderTitle;
    @BindView(R.id.reminder_subtitle) CustomFontTextView reminderSubtitle;
    @BindView(R.id.expandable_layout) ExpandableLayout expandableLayout;
    @BindView(R.id.down_chevron) View downChevron;
    @BindView(R.id.reminder_switch) SwitchCompat switchCompat;
    @BindView(R.id.set_time) CustomFontTextView setTime;
    @BindView(R.id.sunday) DaySelectorView sunday;
    @BindView(R.id.monday) DaySelectorView monday;
    @BindView(R.id.tuesday) DaySelectorView tuesday;
    @BindView(R.id.wednesday) DaySelectorView wednesday;
    @BindView(R.id.thursday) DaySelectorView thursday;
    @BindView(R.id.friday) DaySelectorView friday;
    @BindView(R.id.saturday) DaySelectorView saturday;

    private ReminderItem item;

    @OnCheckedChanged(R.id.reminder_switch)
    void checkedChanged() {
      // Turning the reminder off also collapses the section. Every change is saved; bind putting
      // the item's state on a new or reused switch is no change.
      if (item.reminderEnabled == switchCompat.isChecked()) {
        return;
      }
      item.reminderEnabled = switchCompat.isChecked();
      if (!item.reminderEnabled) {
        item.expanded = false;
      }
      saveReminder(item);
    }

    @OnClick(R.id.reminder_switch)
    void clickedSwitch() {
      // Refreshes this row so the title matches the switch state. checkedChanged, which the same
      // tap runs first, has already saved the change.
      adapter.notifyItemChanged(getAdapterPosition());
    }

    @OnClick(R.id.change_time_button)
    void clickedChangeTime() {
      // Show a time picker dialog starting at the current time
      final Calendar mcurrentTime = Calendar.getInstance();
      final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
      final int minute = mcurrentTime.get(Calendar.MINUTE);

      TimePickerDialog mTimePicker;
      mTimePicker = new TimePickerDialog(ThreadInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
          // Pads to two digits, so 7:05 becomes "07:05:00", the HH:mm:ss form showTime parses.
          final String hourStr = selectedHour < 10 ? ("0" + selectedHour) : ("" + selectedHour);
          final String minuteStr = selectedMinute < 10 ? ("0" + selectedMinute) : ("" + selectedMinute);
          item.timeOfDay = hourStr + ":" + minuteStr + ":00";
          // The row refreshes before the save so the new time shows at once.
          adapter.notifyItemChanged(getAdapterPosition());
          saveReminder(item);
        }
      }, hour, minute, true);
      mTimePicker.setTitle("Change time");
      mTimePicker.show();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Builds the full reminder from the item. disabledAt is null when the reminder is on and the
     * current instant otherwise, and the days are joined with commas. The body names the group, or
     * for one-on-one threads the employee found by the thread id. With a known reminderId the
     * reminder is updated; otherwise a create is started.
     */
    public void saveReminder(ReminderItem reminderItem) {
      final ThreadReminder.Builder builder = ThreadReminder.builder();
      final ThreadReminder.Builder withDisabledAt = reminderItem.reminderEnabled ?
          builder.disabledAt(null) : builder.disabledAt(Instant.now().toString());

      // A null group name falls back to "Group", the same text bindThread shows for a blank name.
      String groupName = ThreadInfoActivity.this.groupName == null ? "Group" : ThreadInfoActivity.this.groupName;
      String threadName = ContactUtils.getDisplayName(HelpfulApplication.getEmployee(threadId));

      final ThreadReminder.Builder withTimeOfDay = withDisabledAt
          .timeOfDay(reminderItem.timeOfDay)
          .title("Ring ring!")
          .body("It’s time to send your video to " + ((!isGroup) ? threadName : groupName) + "!")
          .daysOfWeek(StringUtils.joinWithSeparator(reminderItem.daysOfWeek, ","))
          .threadId(threadId)
          .recipientId(PreferenceUtils.getCurrentUserId(getApplicationContext()))
          .timeZone(TimeZone.getDefault().getID());

      if (reminderItem.reminderId != null) {
        updateReminder(withTimeOfDay.id(reminderItem.reminderId).build());
      } else if (reminderItem.creating) {
        // A create is already in flight; its reply triggers one more save with the latest state.
        reminderItem.saveAgain = true;
      } else {
        reminderItem.creating = true;
        createReminder(withTimeOfDay.build());
      }
    }

    /**
     * Sends the full reminder under its existing id; the reply is only logged.
     */
    private void updateReminder(ThreadReminder threadReminder) {
      subscriptions.add(ApiClients.getService()
          .updateThreadReminder(threadReminder.id(), threadReminder)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(RemoteRepository.networkScheduler)
          .subscribe(new LoggingSubscriber<ThreadReminder>(this, "Thread reminder subscriber - create")));
    }

    /**
     * creating is cleared when the subscription ends, whether by reply, error or the unsubscribe
     * in onPause. A reply stores the new id so later saves become updates, and one save queued in
     * the meantime is then replayed.
     */
    private void createReminder(ThreadReminder threadReminder) {
      subscriptions.add(
          ApiClients
              .getService()
              .createThreadReminder(threadReminder)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(RemoteRepository.networkScheduler)
              .doOnUnsubscribe(new Action0() {
                @Override public void call() {
                  reminderItem.creating = false;
                }
              })
              .subscribe(new LoggingSubscriber<ThreadReminder>(this, "Thread reminder subscriber - create") {
                @Override
                public void onNext(ThreadReminder threadReminder) {
                  handleCreated(threadReminder);
                }

                @Override
                public void onError(Throwable e) {
                  super.onError(e);
                  reminderItem.creating = false;
                  // A failed create also drops the queued save; the next edit starts a new create.
                  reminderItem.saveAgain = false;
                }

                protected void handleCreated(ThreadReminder threadReminder) {
                  super.onNext(threadReminder);
                  reminderItem.reminderId = threadReminder.id();
                  reminderItem.creating = false;
                  if (reminderItem.saveAgain) {
                    reminderItem.saveAgain = false;
                    saveReminder(reminderItem);
                  }
                }
              }));
    }

    ReminderViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      view.setOnClickListener(this);
    }
    
    /**
     * The header and the close button both flip expanded; the row refresh makes bind apply the new
     * state again.
     */
    @OnClick({ R.id.reminder_header_section, R.id.close_button })
    public void clickToggleReminderSection() {
      if (item != null) {
        item.expanded = !item.expanded;
        updateSection();
        adapter.notifyItemChanged(getAdapterPosition());
      }
    }

    /**
     * showTime reads this.item, so the field is assigned first.
     */
    public void bind(final ReminderItem item) {
      this.item = item;
      showTime(item);
      switchCompat.setChecked(item.reminderEnabled);
      expandableLayout.setExpanded(item.expanded);
      updateSection();
      bindDaySelectors();
    }

    @SuppressLint("SimpleDateFormat")
    private void showTime(ReminderItem item) {
      // Parses the stored "HH:mm:ss" value and shows it on a 12-hour clock, so "17:30:00" becomes
      // "05:30 PM" in an English locale. An unparseable value is shown raw and leaves the title
      // unchanged.
      java.text.DateFormat df = new SimpleDateFormat("HH:mm:ss");
      java.text.DateFormat prettyFormat = new SimpleDateFormat("hh:mm aa");
      try {
        final String prettyDate = prettyFormat.format(df.parse(item.timeOfDay.trim()));
        setTime.setText(prettyDate);

        if (this.item.reminderEnabled) {
          reminderTitle.setText(String.format("%s: %s", ThreadInfoActivity.this.getString(R.string.reminder), prettyDate));
        } else {
          reminderTitle.setText(R.string.reminder);
        }
      } catch (ParseException e) {
        Logger.error("Exception when parsing dateTime", e);
        setTime.setText(item.timeOfDay);
      }
    }

    private void bindDaySelectors() {
      // The keys are upper-case English day names, the same strings kept in daysOfWeek and sent to
      // the server joined by commas.
      Map<String, DaySelectorView> map = new HashMap<>();
      map.put("MONDAY", monday);
      map.put("TUESDAY", tuesday);
      map.put("WEDNESDAY", wednesday);
      map.put("THURSDAY", thursday);
      map.put("FRIDAY", friday);
      map.put("SATURDAY", saturday);
      map.put("SUNDAY", sunday);

      for (final String day : map.keySet()) {
        map.get(day).setSelected(item.daysOfWeek.contains(day));
        map.get(day).setOnSelectedListener(new DaySelectorView.OnSelectedListener() {
          @Override
          public void onSelected(boolean selected) {
            // Tapping a day edits the shared set and saves at once.
            if (selected) {
              item.daysOfWeek.add(day);
            } else {
              item.daysOfWeek.remove(day);
            }
            saveReminder(item);
          }
        });
      }
    }

    /**
     * Expanding forces the switch on, which through checkedChanged turns the reminder on and saves
     * it if it was off; collapsing leaves the switch alone. The chevron is hidden while expanded.
     */
    private void updateSection() {
      if (item.expanded) {
        switchCompat.setChecked(true);
      }
      expandableLayout.setExpanded(item.expanded);
      downChevron.setVisibility(item.expanded ? View.INVISIBLE : View.VISIBLE);
    }
  }

  /**
   * Tapping posts an IdEvent with the thread id that onBindViewHolder set.
   */
  static class MarkReadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private String threadId;

    MarkReadViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      view.setOnClickListener(this);
    }

    public void setThreadId(String threadId) {
      this.threadId = threadId;
    }

    @Override public void onClick(View v) {
      EventBus.getInstance().post(new IdEvent(threadId));
    }
  }

  /**
   * Shared by the leave-group and add-people rows; the item's type decides the action. Leaving
   * needs confirmation, and only the confirm button posts the event the activity acts on. A
   * disabled item dims the row and stops its clicks.
   */
  private static class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ListItem item;

    ActionViewHolder(View view) {
      super(view);
      view.setOnClickListener(this);
    }

    public void bind(ListItem item) {
      this.item = item;
      if (item.enabled) {
        itemView.setClickable(true);
        itemView.setAlpha(1f);
      } else {
        itemView.setClickable(false);
        itemView.setAlpha(0.5f);
      }
    }

    @Override public void onClick(View v) {
      Logger.infoObject(this, "onClick: {}", item);
      if (item instanceof ThreadHeaderItem) {
        new android.support.v7.app.AlertDialog.Builder(v.getContext())
            .setMessage(R.string.leave_group_confirmation)
            .setTitle(R.string.leave_group)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.leave, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                EventBus.getInstance().post(new StringPairEvent(((ThreadHeaderItem) item).threadId, ((ThreadHeaderItem) item).groupName));
              }
            })
            .create()
            .show();
      } else if (item instanceof AddPeopleItem) {
        EventBus.getInstance().post(new AddPeopleEvent());
      }
    }
  }

  /**
   * Holds the rows bindThread supplies and creates a holder for each item's view type.
   */
  private class ThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int VIEW_TYPE_LEAVE_GROUP = 1;
    static final int VIEW_TYPE_ADD_PEOPLE = 2;
    static final int VIEW_TYPE_NOTIFICATIONS = 3;
    static final int VIEW_TYPE_MARK_READ = 4;
    static final int VIEW_TYPE_REMINDERS = 5;

    @NonNull private final List<ListItem> items = new ArrayList<>();
    private final String threadId;
    private boolean selectionMode;

    ThreadAdapter(String threadId) {
      this.threadId = threadId;
      setHasStableIds(true);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
      final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      RecyclerView.ViewHolder holder;
      switch (viewTypeId) {
        case VIEW_TYPE_LEAVE_GROUP:
          final View leaveGroupView = inflater.inflate(R.layout.leave_group, parent, false);
          holder = new ActionViewHolder(leaveGroupView);
          break;
        case VIEW_TYPE_ADD_PEOPLE:
          final View addPeopleView = inflater.inflate(R.layout.add_people, parent, false);
          holder = new ActionViewHolder(addPeopleView);
          break;
        case VIEW_TYPE_NOTIFICATIONS:
          final View notificationView = inflater.inflate(R.layout.notifications, parent, false);
          holder = new NotificationViewHolder(notificationView);
          break;
        case VIEW_TYPE_MARK_READ:
          final View markReadView = inflater.inflate(R.layout.mark_read, parent, false);
          holder = new MarkReadViewHolder(markReadView);
          break;
        case VIEW_TYPE_REMINDERS:
          final View reminders = inflater.inflate(R.layout.thread_info_reminders, parent, false);
          holder = new ReminderViewHolder(reminders);
          break;
        case VIEW_TYPE_DEFAULT:
        default:
          final View defaultView = inflater.inflate(R.layout.video_recipient_list_item, parent, false);
          // The holder receives the adapter's current mode so its checkbox starts with the right
          // visibility.
          holder = new EmployeeItemViewHolder(defaultView, selectionMode);
          break;
      }
      return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final ListItem item = items.get(position);
      // Each holder is matched by its class. Reminder holders always bind the activity's shared
      // reminderItem, and mark-read holders receive only the thread id.
      if (holder instanceof EmployeeItemViewHolder && item instanceof EmployeeItem) {
        ((EmployeeItemViewHolder) holder).bind((EmployeeItem) item);
      } else if (holder instanceof ActionViewHolder) {
        ((ActionViewHolder) holder).bind(item);
      } else if (holder instanceof NotificationViewHolder) {
        ((NotificationViewHolder) holder).bind((NotificationItem) item);
      } else if (holder instanceof MarkReadViewHolder) {
        ((MarkReadViewHolder) holder).setThreadId(threadId);
      } else if (holder instanceof ReminderViewHolder) {
        ((ReminderViewHolder) holder).bind(reminderItem);
      }
    }

    @Override public int getItemCount() {
      return items.size();
    }

    /**
     * With stable ids, member rows keep their identity across notifyDataSetChanged through the
     * hash of the employee id; other rows use their position as their id.
     */
    @Override public long getItemId(int position) {
      final ListItem item = items.get(position);
      return item instanceof EmployeeItem ? ((EmployeeItem) item).employee.getId().hashCode() : position;
    }

    @Override public int getItemViewType(int position) {
      return items.get(position).getViewType();
    }

    /**
     * Replaces all rows with a copy of the given list.
     */
    void setItems(@NonNull List<ListItem> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }

    /**
     * Entering or leaving the mode updates every item: members get the mode and lose their
     * selection on leaving, and all other rows are disabled while selecting. Passing the current
     * mode does nothing.
     */
    void setSelectionMode(boolean selectionMode) {
      if (this.selectionMode != selectionMode) {
        this.selectionMode = selectionMode;
        for (ListItem item : items) {
          if (item instanceof EmployeeItem) {
            ((EmployeeItem) item).setSelectionMode(selectionMode);
            if (!selectionMode) {
              ((EmployeeItem) item).setSelected(false);
            }
          } else {
            item.enabled = !selectionMode;
          }
        }
        notifyDataSetChanged();
      }
    }

    boolean isSelectionMode() {
      return selectionMode;
    }

    /**
     * Employee ids of the selected members in list order; the list is empty when none is selected.
     */
    public List<String> getSelectedIds() {
      final List<String> selected = new ArrayList<>();
      for (ListItem item : items) {
        if (item instanceof EmployeeItem && ((EmployeeItem) item).selected) {
          selected.add(((EmployeeItem) item).employee.getId());
        }
      }
      return selected;
    }

    /**
     * Keeps every non-member row and the unselected members, in their order.
     */
    public void removeSelected() {
      final List<ListItem> newItems = new ArrayList<>();
      for (ListItem item : items) {
        if (item instanceof EmployeeItem) {
          if (!((EmployeeItem) item).selected) {
            newItems.add(item);
          }
        } else {
          newItems.add(item);
        }
      }
      items.clear();
      items.addAll(newItems);
      notifyDataSetChanged();
    }
  }

  /**
   * enabled is cleared for non-member rows during selection mode; action and notification holders
   * then dim the row and stop its clicks.
   */
  abstract static class ListItem {
    abstract int getViewType();

    boolean enabled = true;
  }

  private static class MarkReadItem extends ListItem {
    @Override int getViewType() {
      return ThreadAdapter.VIEW_TYPE_MARK_READ;
    }
  }

  private static class AddPeopleItem extends ListItem {
    @Override int getViewType() {
      return ThreadAdapter.VIEW_TYPE_ADD_PEOPLE;
    }
  }

  /**
   * notificationsEnabled is the inverse of the mute state, and setMuted keeps it up to date.
   */
  private static class NotificationItem extends ListItem {
    public boolean notificationsEnabled;

    NotificationItem(boolean muted) {
      notificationsEnabled = !muted;
    }

    @Override int getViewType() {
      return ThreadAdapter.VIEW_TYPE_NOTIFICATIONS;
    }
  }

  /**
   * Client-side state of the thread's reminder, shared by the reminder holder and the loader.
   * reminderId is null until a reminder is loaded or created. creating and saveAgain keep saves
   * from starting a second create while one is pending.
   */
  private static class ReminderItem extends ListItem {
    private boolean reminderEnabled;
    private boolean expanded;
    private String reminderId;
    private boolean creating;
    private boolean saveAgain;

    /**
     * Default time as hours:minutes:seconds; onTimeSet writes the two-digit form.
     */
    private String timeOfDay = "9:00:00";
    /**
     * Upper-case day names, Monday through Friday by default.
     */
    private Set<String> daysOfWeek = new HashSet<>();

    public ReminderItem() {
      daysOfWeek.addAll(Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY"));
    }

    @Override
    int getViewType() {
      return ThreadAdapter.VIEW_TYPE_REMINDERS;
    }
  }

  /**
   * Leave-group row; it carries the thread id and group name into the StringPairEvent the confirm
   * button posts.
   */
  private static class ThreadHeaderItem extends ListItem {
    @NonNull private final String threadId;
    @NonNull private final String groupName;

    ThreadHeaderItem(@NonNull String threadId, @NonNull String groupName) {
      this.threadId = threadId;
      this.groupName = groupName;
    }

    @Override int getViewType() {
      return ThreadAdapter.VIEW_TYPE_LEAVE_GROUP;
    }
  }

  /**
   * longClickable is fixed at creation, while selected and selectionMode change through the
   * adapter and the holder.
   */
  private static class EmployeeItem extends ListItem {
    public final Employee employee;
    final boolean longClickable;

    private boolean selected;
    boolean selectionMode;

    EmployeeItem(Employee employee) {
      this(employee, false);
    }

    EmployeeItem(Employee employee, boolean longClickable) {
      this.employee = employee;
      this.longClickable = longClickable;
    }

    @Override int getViewType() {
      return VIEW_TYPE_DEFAULT;
    }

    void setSelectionMode(boolean enabled) {
      selectionMode = enabled;
    }

    void setSelected(boolean selected) {
      this.selected = selected;
    }
  }
}
