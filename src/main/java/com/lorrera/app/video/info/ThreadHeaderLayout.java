/*
 * Header for a conversation: a title above a row of up to five round member pictures, plus a +N
 * badge for the rest. titleFor builds the title from a bucket and observeEmployees supplies the
 * member list, both static, and bindHeader draws the two into views bound in onFinishInflate.
 * Pictures load through Glide with a circle avatar from AvatarFactory as the placeholder.
 */
package com.lorrera.app.video.info;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.CircleTransform;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.AvatarFactory;
import com.lorrera.app.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ThreadHeaderLayout extends LinearLayout {
  /**
   * Caps the picture views in bindHeader; members beyond it are counted in the badge.
   */
  private final static int maxVisiblePics = 5;
  @BindView(R.id.title)
  TextView titleView;
  @BindView(R.id.pics_container)
  ViewGroup picsContainer;
  @Px
  private final int avatarSize;
  @Px
  private final int avatarMargin;
  private CircleTransform picSizer;

  public ThreadHeaderLayout(Context context) {
    this(context, null);
  }

  public ThreadHeaderLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThreadHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.setOrientation(LinearLayout.VERTICAL);
    this.setGravity(Gravity.CENTER_HORIZONTAL);

    LayoutInflater.from(context).inflate(R.layout.thread_header_layout, this, true);
    // Each picture slot is a 20dp square with 1dp on each side, converted once to pixels.
    avatarSize = DisplayUtils.dpToPx(getContext(), 20);
    avatarMargin = DisplayUtils.dpToPx(getContext(), 1);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // titleView and picsContainer stay null until this runs, so bindHeader must come after
    // inflation.
    ButterKnife.bind(this);
  }

  @NonNull
  public static String titleFor(@NonNull Bucket bucket) {
    // Stays empty when the bucket is neither a group nor one-on-one.
    String conversationName = "";
    if (bucket.isGroup()) {
      conversationName = bucket.getName();
      if (StringUtils.isNullOrBlank(conversationName)) {
        // A null or blank group name falls back to a summary of the members.
        conversationName = StringUtils.summarizeEmployees(bucket.getMembers());
      }
    } else if (bucket.isOneOnOne()) {
      // The bucket's own id is used as the other person's employee id; an unknown id yields the
      // fixed label.
      Employee employee = HelpfulApplication.getEmployee(bucket.getId());
      conversationName = employee == null ? "Helpful User" : ContactUtils.getDisplayName(employee);
    }

    return conversationName;
  }

  public void bindHeader(String title, List<Employee> members) {
    titleView.setText(title);
    // Clearing first lets repeated calls replace the pictures rather than append to them.
    picsContainer.removeAllViews();
    for (Employee member : members) {
      ImageView view = new ImageView(getContext());
      addPicView(view);

      // Created once from the first ImageView and kept across calls.
      if (picSizer == null) {
        picSizer = new CircleTransform(getContext(), view.getWidth(), view.getHeight());
      }

      /*
       * Support no image set by using small circle with background
       */
      Glide.with(getContext())
          .load(member.getLarge_pictureUrl())
          .apply(new RequestOptions()
              .placeholder(AvatarFactory.createCircleAvatar(getContext(), this, member.getId()))
              .centerCrop()
              .circleCrop()
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
          .into(view);

      // Checked after adding, so the loop stops once the fifth picture is in place.
      if (picsContainer.getChildCount() >= maxVisiblePics) {

        break;
      }
    }

    // For example, eight members give five pictures and an overflow of 3, shown as a badge; five
    // or fewer members give no badge.
    int overflow = members.size() - maxVisiblePics;
    if (overflow > 0) {
      CustomFontTextView plusTextView = new CustomFontTextView(getContext());
      plusTextView.setCustomFont(R.string.font_medium);
      // The badge is a gray circle of the same slot size, since it also goes through addPicView.
      plusTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_circle));
      plusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 8));
      plusTextView.setTextColor(Color.WHITE);
      plusTextView.setGravity(Gravity.CENTER);
      plusTextView.setText(getContext().getString(R.string.plus_x, String.valueOf(overflow)));

      addPicView(plusTextView);
    }
    requestLayout();
  }

  private void addPicView(View view) {
    // Square params keep every picture and the badge the same size in the row.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
    params.leftMargin = avatarMargin;
    params.rightMargin = avatarMargin;
    picsContainer.addView(view, params);
  }


  @NonNull
  public static Observable<List<Employee>> observeEmployees(@NonNull final Context context, @NonNull final Bucket bucket) {
    return VideoRepository.getInstance(context)
        .observeIdsByThread(bucket.getId())
        .map(new Func1<List<String>, List<String>>() {
          @Override
          public List<String> call(List<String> memberIds) {
            // Copied so that removeAll leaves the bucket's list unchanged; it drops every bucket
            // id present in the thread's ids.
            List<String> missingIds = new ArrayList<>(bucket.getMemberIdList());
            missingIds.removeAll(memberIds);

            // ids from the thread first, then the bucket's remaining member ids
            List<String> allIds = new ArrayList<>(memberIds.size() + missingIds.size());
            // For example, thread ids [a, b] and bucket ids [b, c, d] give [a, b, c, d].
            allIds.addAll(memberIds);
            allIds.addAll(missingIds);
            return allIds;
          }
        })
        .map(new Func1<List<String>, List<Employee>>() {
          @Override
          public List<Employee> call(List<String> ids) {
            List<Employee> employees = new ArrayList<>(ids.size());
            for (String id : ids) {
              Employee employee = HelpfulApplication.getEmployee(id);
              // Ids with no known employee are dropped, so the list can be shorter than the ids.
              if (employee != null) {
                employees.add(employee);
              }
            }

            return employees;
          }
        })
        .onErrorReturn(new Func1<Throwable, List<Employee>>() {
          @Override
          public List<Employee> call(Throwable throwable) {
            // On any upstream error the bucket's own members are emitted once and the stream then
            // completes.
            return bucket.getMembers();
          }
        });

  }
}
