/*
 * Renders one conversation thread as a list row showing title, author line, transcription, date,
 * thumbnail, member pictures, an unread counter and a status line. For each thread id, setThreadId
 * starts two subscriptions. One emits the thread's Bucket from BucketTable, which bindThread
 * spreads across the views. The other folds the thread's pending messages into a single
 * SendMessageRequest.Status, which bindStatus turns into a progress, error or normal look. The two
 * paths share the thread and status fields: bindThread leaves the action text alone during a send,
 * and bindStatus reads thread to choose that text otherwise.
 */
package com.lorrera.app.views;

import static com.lorrera.app.models.SendMessageRequest.Status.COMPLETE;
import static com.lorrera.app.models.SendMessageRequest.Status.ERROR_SEND;
import static com.lorrera.app.models.SendMessageRequest.Status.ERROR_UPLOAD;
import static com.lorrera.app.models.SendMessageRequest.Status.SENDING;
import static com.lorrera.app.models.SendMessageRequest.Status.UPLOADING;
import static com.lorrera.app.utils.StringUtils.formatPhoneNumber;
import static com.lorrera.app.utils.StringUtils.isNotBlank;
import static com.lorrera.app.utils.StringUtils.summarizeEmployees;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.lorrera.app.Logger;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.connector.ConversationItem;
import com.lorrera.app.events.ThreadClickedEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DateTimeUtils;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UpdateLayout extends RelativeLayout implements View.OnClickListener {

  @BindView(R.id.transcription)
  TextView transcriptionTextView;
  @BindView(R.id.date)
  TextView dateTextView;
  @BindView(R.id.title)
  CustomFontTextView titleTextView;
  @BindView(R.id.author)
  TextView authorTextView;

  @BindView(R.id.action)
  TextView actionTextView;
  @BindView(R.id.counter)
  TextView counterView;

  @BindView(R.id.update_cover)
  View coverView;
  @BindView(R.id.employee_image)
  MultiEmployeePictureView pictureView;
  @BindView(R.id.video_image)
  ImageView videoThumbnailView;
  @BindView(R.id.rounded_mask)
  View roundedMask;
  @BindView(R.id.error_overlay)
  View errorOverlay;
  @BindView(R.id.sending_progress_bar)
  HelpfulProgressView sendingProgressBar;
  @BindView(R.id.unwatched)
  View unwatchedView;

  @BindViews(
      {R.id.employee_image, R.id.counter, R.id.unwatched, R.id.update_cover, R.id.title, R.id.author,
          R.id.video_image, R.id.date, R.id.transcription, R.id.action})
  List<View> viewsToToggleOpacity;

  @NonNull
  private CompositeSubscription subscriptions =  new CompositeSubscription();

  /**
   * Holds the last bucket that was bound and is read by statusTextFor and onClick. It stays null
   * until the first emission, and bindThread(null) keeps the previous value.
   */
  @Nullable
  private Bucket thread;
  @Nullable
  private String threadId;
  @Nullable
  private Subscription threadSubscription;
  @Nullable
  private Subscription statusSubscription;
  /**
   * Holds the last status applied by bindStatus. It starts as null, so the first bindStatus call
   * always runs one of its branches.
   */
  @Nullable
  private SendMessageRequest.Status status;

  public UpdateLayout(Context context) {
    this(context, null, 0);
  }

  public UpdateLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UpdateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding has to happen before any bind method runs, because all of them write to these views.
    ButterKnife.bind(this);
    roundedMask.setVisibility(GONE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A fresh composite is needed on each attach: once an RxJava CompositeSubscription is
    // unsubscribed, it immediately unsubscribes anything added to it later.
    subscriptions = new CompositeSubscription();
    // Reattaching resubscribes for the stored id; a blank or null id starts nothing.
    if (isNotBlank(threadId)) {
      setThreadId(threadId);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    threadId = null;
    // Unsubscribing the composite also ends threadSubscription, which setThreadId added to it.
    // statusSubscription is not in the composite, so it is ended on its own here.
    subscriptions.unsubscribe();
    if(statusSubscription != null) {
      statusSubscription.unsubscribe();
      statusSubscription = null;
    }
    if(threadSubscription != null) {
      threadSubscription.unsubscribe();
    }
  }

  /**
   * A null bucket changes nothing, so the call in setThreadId leaves the previous contents on
   * screen until the new bucket arrives.
   */
  private void bindThread(@Nullable Bucket bucket) {
    if (bucket != null) {
      thread = bucket;
      bindTitle(bucket);
      bindPictureAndVideo(bucket);
      bindAuthor(bucket);
      bindTranscription(bucket);
      bindDate(bucket);
      bindUnwatched(bucket);
      // During SENDING or UPLOADING, bindStatus has set the action text to the sending label, and
      // this check stops a bucket update from overwriting it.
      if (status != SENDING && status != UPLOADING) {
        actionTextView.setText(statusTextFor(PreferenceUtils.getCurrentUserId(getContext())));
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private void bindAuthor(@Nullable Bucket bucket) {

    String userId = PreferenceUtils.getCurrentUserId(getContext());

    Employee owner = null;
    if (bucket != null)
      owner = HelpfulApplication.getEmployee(bucket.getMsgOwnerId());

    boolean notAnotherUser = userId.equals(bucket != null ? bucket.getMsgOwnerId() : "");

    // Worked example: a group whose last transcribed message comes from another known employee
    // shows "Name:". If that transcription is blank, the same group falls through and shows the
    // member count string for, say, 3 members.
    if (bucket != null && owner != null && (bucket.isGroup() || notAnotherUser) && isNotBlank(bucket.getMsgTranscription())) {
      if (notAnotherUser) {
        authorTextView.setText(R.string.you_colon);
      } else {
        String ownerName = ContactUtils.getDisplayName(owner);
        authorTextView.setText(ownerName + ":");
      }
    } else if (bucket != null && bucket.isGroup()) {
      int memberCount = bucket.getMembers().size();
      if (memberCount == 1) {
        authorTextView.setText(R.string.one_member);
      } else {
        authorTextView.setText(getContext().getString(R.string.x_members, memberCount));
      }
    } else if (bucket != null && bucket.isOneOnOne()) {
      // In a one-on-one bucket the bucket id is looked up as the other person's employee id.
      Employee otherPersonEmployee = HelpfulApplication.getEmployee(bucket.getId());
      if (otherPersonEmployee != null && isNotBlank(
          otherPersonEmployee.getTitle())) {
        authorTextView.setText(otherPersonEmployee.getTitle());
      } else {
        authorTextView.setText("");
      }
    } else {
      authorTextView.setText("");
    }
  }

  private void bindTranscription(@Nullable Bucket bucket) {
    if (bucket != null) {
      if (isNotBlank(bucket.getMsgTranscription())) {
        transcriptionTextView.setText(bucket.getMsgTranscription());
      } else {
        transcriptionTextView.setText("");
      }
    } else {
      transcriptionTextView.setText("");
    }
  }

  private void bindUnwatched(@Nullable Bucket bucket) {
    if (bucket != null) {
      // hasNotSeenMessages switches the unwatched marker, the counter and the accent text colour together.
      unwatchedView.setVisibility(bucket.hasNotSeenMessages() ? VISIBLE : INVISIBLE);
      if (bucket.hasNotSeenMessages()) {
        counterView.setVisibility(VISIBLE);
        counterView.setText(String.valueOf(bucket.getNotSeenMessageCount()));
        actionTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.helpful_theme));
        dateTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.helpful_theme));
      } else {
        counterView.setVisibility(INVISIBLE);
        actionTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gray_medium));
        dateTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gray_medium));
      }
    } else {
      // With no bucket, only the marker and counter are hidden; the colours of the action and date
      // text are left as they were.
      unwatchedView.setVisibility(INVISIBLE);
      counterView.setVisibility(INVISIBLE);
    }
  }

  private void bindTitle(@Nullable Bucket bucket) {
    if (bucket != null) {
      titleTextView.setText(titleFor(bucket));
      // The title is bold while getNotSeenMessageCount is non-zero and regular when it is zero.
      titleTextView.setCustomFont(bucket.getNotSeenMessageCount() == 0 ? R.string.font_regular : R.string.font_bold);
    } else {
      titleTextView.setText("");
    }
  }

  /**
   * Groups pass the bucket id along with every member. Other buckets show the first member, and an
   * empty member list leaves the previous picture in place.
   */
  private void bindPictureAndVideo(@Nullable Bucket bucket) {
    if (bucket != null) {
      String newVideoThumbnail = bucket.getMsgThumbnail();
      List<Employee> owners = bucket.getMembers();
      if (bucket.isGroup()) {
        pictureView.setEmployees(bucket.getId(), owners);
      } else if (!owners.isEmpty()) {
        pictureView.setEmployee(owners.get(0));
      }
      if (isNotBlank(newVideoThumbnail)) {
        com.bumptech.glide.Glide.with(getContext())
            .load(newVideoThumbnail)
            .into(videoThumbnailView);
      } else {
        // A transparent image replaces the thumbnail of the previous bucket when the new one has
        // none.
        videoThumbnailView.setImageResource(android.R.color.transparent);
      }
    }
  }

  @NonNull
  private static String titleFor(Bucket bucket) {
    String title = "";
    if (bucket.isGroup()) {
      title = bucket.getName();
      if (!isNotBlank(title)) {
        title = summarizeEmployees(bucket.getMembers());
      }
    } else if (bucket.isOneOnOne()) {
      Employee owner = HelpfulApplication.getEmployee(bucket.getId());
      if (owner != null) {
        if (isNotBlank(owner.getFirstname())) {
          title = ContactUtils.getFullName(owner);
        } else if (isNotBlank(owner.getEmail())) {
          title = owner.getEmail();
        } else if (isNotBlank(owner.getPhone())) {
          title = formatPhoneNumber(owner.getPhone());
        } else {
          title = "";
        }
      }
    }
    return title;
  }

  /**
   * The event's title is passed on as the thread id.
   */
  public void onThreadEvent(ConversationItem event) {
    setThreadId(event.getTitle());
  }

  /**
   * Switches the row to another thread. The steps run in order: store the id, replace the bucket
   * subscription, enable clicks, reset the look to COMPLETE, then replace the status subscription.
   */
  public void setThreadId(String threadId) {
    this.threadId = threadId;

    bindThread(null);

    // Cancelling first stops a late bucket for the old id from being bound after the switch.
    if(threadSubscription != null) {
      threadSubscription.unsubscribe();
    }
    threadSubscription = threadObservable(getContext(), threadId)
        .subscribe(new ThreadSubscriber(this));
    subscriptions.add(threadSubscription);

    setOnClickListener(this);

    if(statusSubscription != null) {
      statusSubscription.unsubscribe();
    }
    // Each new id starts from the normal look; a later SENDING or error emission then switches the
    // row to that state.
    bindStatus(COMPLETE);
    // This subscription is kept outside the composite, which is why onDetachedFromWindow
    // unsubscribes it separately.
    statusSubscription = statusObservable(getContext(), threadId)
        .subscribe(new LoggingSubscriber("Select by thread and pending") {
          @Override
          public void onNext(Object o) {
            SendMessageRequest.Status status = (SendMessageRequest.Status) o;
            super.onNext(status);
            bindStatus(status);
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }
        });
  }

  @NonNull
  private static Observable<Bucket> threadObservable(@NonNull Context context,
                                                     @NonNull final String threadId) {
    // An empty query result yields Bucket.create(threadId), so a bucket is always emitted. When
    // there are several matches, the first one is used. distinctUntilChanged() drops a bucket
    // equal to the one emitted just before it.
    return BucketTable.getInstance(context)
        .observeBucketsFor(threadId)
        .map(new Func1<List<Bucket>, Bucket>() {
          @Override
          public Bucket call(List<Bucket> buckets) {
            Bucket result;
            if (CollectionUtils.isEmpty(buckets)) {
              result = Bucket.create(threadId);
            } else {
              if(buckets.size() > 1) {
                Logger.debug("UpdateLayout", "Why did we get multiple buckets: {}", threadId);
              }
              result = buckets.get(0);
            }
            return result;
          }
        })
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * The action text is written on every call, but visibilities change only when status differs
   * from the stored one. For example, SENDING followed by UPLOADING runs the first branch twice,
   * while a repeated ERROR_SEND only rewrites the text from statusTextFor.
   */
  private void bindStatus(@NonNull SendMessageRequest.Status status) {

    int newStatusText = statusTextFor(PreferenceUtils.getCurrentUserId(getContext()));
    if (!status.equals(this.status)) {
      this.status = status;
      if (status == SENDING || status == UPLOADING) {
        sendingProgressBar.setVisibility(VISIBLE);
        videoThumbnailView.setVisibility(INVISIBLE);
        errorOverlay.setVisibility(INVISIBLE);
        unwatchedView.setVisibility(INVISIBLE);
        dateTextView.setVisibility(INVISIBLE);
        // The picture and counter are hidden through alpha rather than visibility. The error state
        // dims them to 0.15 and COMPLETE restores them to 1.
        pictureView.setAlpha(0.0f);
        counterView.setAlpha(0.0f);
        newStatusText = R.string.sending_ellipsis;
      } else if (status == ERROR_SEND || status == ERROR_UPLOAD) {
        sendingProgressBar.setVisibility(INVISIBLE);
        errorOverlay.setVisibility(VISIBLE);
        videoThumbnailView.setVisibility(VISIBLE);
        dateTextView.setVisibility(VISIBLE);
        pictureView.setAlpha(0.15f);
        counterView.setAlpha(0.15f);
      } else if (status == COMPLETE) {
        sendingProgressBar.setVisibility(INVISIBLE);
        errorOverlay.setVisibility(INVISIBLE);
        videoThumbnailView.setVisibility(VISIBLE);
        dateTextView.setVisibility(VISIBLE);
        pictureView.setAlpha(1.0f);
        counterView.setAlpha(1.0f);
      }
    }
    actionTextView.setText(newStatusText);
  }

  private int statusTextFor(@NonNull String userId) {
    // Own last message gives seen or sent, depending on isMsgSeen. Someone else's last
    // message gives received. No last message id gives created.
    boolean seen = thread != null && isNotBlank(thread.getMsgId());
    boolean mine = thread != null && userId.equals(thread.getMsgOwnerId());
    int newStatusText;
    if (seen && mine) {
      newStatusText = (thread.isMsgSeen()) ? R.string.seen : R.string.sent;
    } else if (seen) {
      newStatusText = R.string.received;
    } else {
      newStatusText = R.string.created;
    }
    return newStatusText;
  }

  /**
   * The date is shown only when a last message id exists, and it is formatted from
   * getMostRecentActivityDate.
   */
  private void bindDate(@Nullable Bucket bucket) {
    if (bucket != null) {
      if (isNotBlank(bucket.getMsgId())) {
        dateTextView.setText(DateTimeUtils.formatRelativeDate(bucket.getMostRecentActivityDate()));
      } else {
        dateTextView.setText("");
      }
    } else {
      dateTextView.setText("");
    }
  }

  @NonNull
  private static Observable<SendMessageRequest.Status> statusObservable(@NonNull Context context,
                                                                        @NonNull String threadId) {
    // Messages are queried on the io scheduler and statuses are delivered on the main thread.
    // distinctUntilChanged() passes a status only when it differs from the previous one.
    return VideoRepository.getInstance(context)
        .observeByStatus(threadId)
        .map(new Func1<List<Message>, SendMessageRequest.Status>() {
          @Override
          public SendMessageRequest.Status call(List<Message> messages) {
            // Any error status wins at once and stops the scan. Otherwise the last SENDING or
            // UPLOADING found wins, and an empty list gives COMPLETE. Example: [UPLOADING,
            // ERROR_SEND] gives ERROR_SEND, and [SENDING, a message without a request] gives
            // SENDING.
            SendMessageRequest.Status result = COMPLETE;
            for (Message message : messages) {
              SendMessageRequest request = message.getRequest();
              // A message without a request yields a null status, which matches neither check
              // below.
              SendMessageRequest.Status status = (request != null) ? request.status() : null;
              if (status == ERROR_SEND || status == ERROR_UPLOAD) {
                result = status;
                break;
              }
              if (status == SENDING || status == UPLOADING) {
                result = status;
              }
            }
            return result;
          }
        })
        .distinctUntilChanged()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  public void setSize(int size) {
    pictureView.setSize(size);
  }

  @Override
  public void onClick(View view) {
    // Clicks that come before the first bucket arrives post nothing.
    if (thread != null) {
      EventBus.getInstance().post(new ThreadClickedEvent(thread));
    }
  }
  /**
   * Being non-static lets it call bindThread on the enclosing layout for each bucket it receives.
   */
  private class ThreadSubscriber extends LoggingSubscriber {
    ThreadSubscriber(@NonNull Object thiz) {
      super(thiz);
    }

    @Override
    public void onNext(Object o) {
      Bucket bucket = (Bucket) o;
      onThreadLoaded(bucket);
    }

    public void onThreadLoaded(Bucket b) {
      super.onNext(b);
      bindThread(b);
    }
  }
}
