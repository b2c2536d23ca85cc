/*
 * Intro panel for a conversation. It watches the stored buckets for a thread id and renders the
 * first one as a title and picture mosaic, plus, for threads that are not one-on-one, a
 * creator-and-date line. loadThread records the id and subscribes; the subscription lives in a
 * CompositeSubscription that is torn down on detach and replaced on attach, when the recorded id
 * is loaded again. A view that is detached and reattached therefore resumes updates without the
 * caller calling loadThread a second time.
 */
package com.lorrera.app.video.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ThreadFTUXInfoLayout extends LinearLayout {
  /**
   * Pattern yields a month abbreviation, two-digit day, comma and four-digit year.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

  @BindView(R.id.thread_profile_mosaic)
  MultiEmployeePictureView threadProfileMosaic;
  @BindView(R.id.thread_name_string)
  CustomFontTextView conversationWithText;
  @BindView(R.id.thread_creation_name)
  CustomFontTextView threadCreatedText;
  @BindView(R.id.space_for_empty_thread)
  Space spaceForEmptyThread;

  /**
   * Replaced on each attach; after detach it stays unsubscribed, and RxJava's
   * CompositeSubscription unsubscribes anything added to it at once, so loadThread called while
   * detached shows nothing until reattachment.
   */
  private CompositeSubscription subscriptions;
  @Nullable
  private String threadId;

  public ThreadFTUXInfoLayout(Context context) {
    this(context, null);
  }

  public ThreadFTUXInfoLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThreadFTUXInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.setOrientation(LinearLayout.VERTICAL);

    LayoutInflater.from(context).inflate(R.layout.thread_ftux_info_layout, this, true);
    ButterKnife.bind(this);

    // 30dp above and below, converted to pixels for setPadding.
    int padding = DisplayUtils.dpToPx(context, 30);
    this.setPadding(0, padding, 0, padding);

    subscriptions = new CompositeSubscription();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Drops any subscription made before attaching, so the reload below does not leave two feeds
    // for the same id.
    subscriptions.unsubscribe();
    subscriptions = new CompositeSubscription();
    if (StringUtils.isNotBlank(threadId)) {
      loadThread(threadId);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    subscriptions.unsubscribe();
    subscriptions.clear();
  }

  public void loadThread(@NonNull final String threadId) {
    this.threadId = threadId;
    // Switching to the main thread before map and subscribe keeps the view updates in
    // showConversation on the UI thread.
    subscriptions.add(BucketTable.getInstance(getContext()).observeBucketsFor(threadId).observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<List<Bucket>, Bucket>() {
          @Override
          public Bucket call(List<Bucket> buckets) {
            // When there are no buckets this maps to null, which the filter below removes so
            // showConversation always receives a bucket; distinct then skips any bucket equal to
            // one already shown.
            if (CollectionUtils.isNotEmpty(buckets)) {
              return buckets.get(0);
            }
            return null;
          }
        })
        .filter(new Func1<Bucket, Boolean>() {
          @Override
          public Boolean call(Bucket bucket) {
            return bucket != null;
          }
        })
        .distinct()
        .subscribe(new LoggingSubscriber<Bucket>(this) {
          @Override
          public void onNext(Bucket bucket) {
            super.onNext(bucket);
            showConversation(bucket);
          }
        }));
  }

  public void showConversation(@NonNull Bucket bucket) {
    if (bucket.hasNoMsgId()) {
      spaceForEmptyThread.setVisibility(VISIBLE);
    } else {
      spaceForEmptyThread.setVisibility(GONE);
    }

    if (bucket.isOneOnOne()) {
      // Looks up the other person by the bucket's own id; an unknown id falls back to the fixed
      // label.
      Employee employee = HelpfulApplication.getEmployee(bucket.getId());
      String conversationWithName = employee == null ? "Helpful User" : ContactUtils.getDisplayName(employee);
      String finalConversationWithText = this.getResources().getString(R.string.thread_ftux_name, conversationWithName);
      conversationWithText.setText(finalConversationWithText);
      threadProfileMosaic.setEmployees(bucket.getId(), bucket.getMembers());
      // INVISIBLE rather than GONE keeps the creation line's space in the layout.
      threadCreatedText.setVisibility(INVISIBLE);
    } else {
      String bucketName = bucket.getName();
      // A null or blank name falls back to a summary of the members.
      String conversationWithName = StringUtils.isNullOrBlank(bucketName) ? StringUtils.summarizeEmployees(bucket.getMembers(), 3, true) : bucketName;
      String finalConversationWithText = this.getResources().getString(R.string.thread_ftux_name, conversationWithName);
      conversationWithText.setText(finalConversationWithText);
      threadProfileMosaic.setEmployees(bucket.getId(), bucket.getMembers());
      Date createDate = bucket.getCreateDate().toDate();
      Employee owner = HelpfulApplication.getEmployee(bucket.getOwnerContactId());
      String creatorName = ContactUtils.getFullName(owner);
      String createDateString = dateFormat.format(createDate);
      // The string resource receives the creator's full name and the formatted date as its two
      // arguments.
      String creationText = this.getResources().getString(R.string.thread_creation_name, creatorName, createDateString);
      threadCreatedText.setText(creationText);
    }
  }
}
