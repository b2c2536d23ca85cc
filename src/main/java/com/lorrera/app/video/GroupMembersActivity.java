package com.lorrera.app.video;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.video.info.ThreadHeaderLayout;
import com.lorrera.app.views.MultiEmployeePictureView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Lists the members of one group, read from the local bucket table, under the group's title.
 */
public class GroupMembersActivity extends BaseActivity {
  private static final String EXTRA_GROUP_ID = "group_id";

  private TextView titleView;
  private MemberAdapter adapter;
  private CompositeSubscription subscriptions;
  private String groupId;

  public static void start(Activity activity, String groupId) {
    Intent intent = new Intent(activity, GroupMembersActivity.class);
    intent.putExtra(EXTRA_GROUP_ID, groupId);
    activity.startActivity(intent);
  }

  @Override protected int getLayoutResource() {
    return R.layout.group_members_activity;
  }

  @Override protected void onDataReady() {
    groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
    titleView = (TextView) findViewById(R.id.title);
    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    adapter = new MemberAdapter();
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
  }

  @Override protected void onResume() {
    super.onResume();
    subscriptions = new CompositeSubscription();
    subscriptions.add(BucketTable.getInstance(this)
        .observeBucketsFor(groupId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new LoggingSubscriber<List<Bucket>>(this, "Group members") {
          @Override public void onNext(List<Bucket> buckets) {
            super.onNext(buckets);
            if (!buckets.isEmpty()) {
              titleView.setText(ThreadHeaderLayout.titleFor(buckets.get(0)));
              adapter.setMembers(buckets.get(0).getMembers());
            }
          }
        }));
  }

  @Override protected void onPause() {
    super.onPause();
    subscriptions.clear();
  }

  private static class MemberViewHolder extends RecyclerView.ViewHolder {
    private final MultiEmployeePictureView picture;
    private final TextView name;
    private final TextView title;

    MemberViewHolder(View view) {
      super(view);
      picture = (MultiEmployeePictureView) view.findViewById(R.id.employee_image);
      name = (TextView) view.findViewById(R.id.name);
      title = (TextView) view.findViewById(R.id.title);
    }

    void bind(@NonNull Employee employee) {
      picture.setEmployee(employee);
      name.setText(ContactUtils.getDisplayName(employee));
      title.setText(employee.getTitle());
    }
  }

  private static class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {
    private final List<Employee> members = new ArrayList<>();

    void setMembers(List<Employee> members) {
      this.members.clear();
      this.members.addAll(members);
      notifyDataSetChanged();
    }

    @Override public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new MemberViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.group_member_item, parent, false));
    }

    @Override public void onBindViewHolder(MemberViewHolder holder, int position) {
      holder.bind(members.get(position));
    }

    @Override public int getItemCount() {
      return members.size();
    }
  }
}
