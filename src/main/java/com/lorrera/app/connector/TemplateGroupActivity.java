/*
 * Screen that offers new-group templates above the user's existing groups in a single two-section
 * RecyclerView. onCreate reads the onboarding flag, shows either the back or the skip button and
 * installs TemplateAdapter. onResume subscribes to the bucket table, drops non-group buckets and
 * hands the rest to loadItems; onPause clears that subscription. loadItems rebuilds both lists,
 * leaves out a built-in template when a group of that name already exists and always adds a
 * custom-group entry. Tapping a template opens NewGroupActivity with the template name and the
 * onboarding flag, and tapping an existing group opens its thread except during onboarding.
 */
package com.lorrera.app.connector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.google.auto.value.AutoValue;
import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.models.Employee;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureRoundedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class TemplateGroupActivity extends StatusBarActivity {

  /**
   * Intent extra key written by start and read back in onCreate.
   */
  static final String ONBOARDING_KEY = "ONBOARDING";

  /**
   * Ordinals double as RecyclerView view-type ints, and onCreateViewHolder turns them back with
   * values()[viewType]. A new constant therefore needs a matching case there, or it throws.
   */
  enum ViewType {
    TEMPLATE_HEADER,
    TEMPLATE_ITEM,
    GROUP_HEADER,
    GROUP_ITEM,

  }

  @BindView(R.id.back_button) View backButton;
  @BindView(R.id.skip_button) View skipButton;
  @BindView(R.id.group_list) RecyclerView groupList;

  private TemplateAdapter adapter;
  private CompositeSubscription subscriptions;

  /**
   * Read in onCreate and again on every row click, so it decides both which header button shows
   * and whether existing groups can be opened.
   */
  private boolean onboarding;


  public static void start(Activity from, boolean onboarding) {
    Intent intent = new Intent(from, TemplateGroupActivity.class);
    intent.putExtra(ONBOARDING_KEY, onboarding);
    from.startActivity(intent);
  }


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.template_group_activity);
    ButterKnife.bind(this);
    // A missing extra counts as not onboarding, so the back button shows and the skip button is
    // hidden.
    onboarding = getIntent().getBooleanExtra(ONBOARDING_KEY, false);
    if (onboarding) {
      backButton.setVisibility(View.GONE);
      skipButton.setVisibility(View.VISIBLE);
    } else  {
      backButton.setVisibility(View.VISIBLE);
      skipButton.setVisibility(View.GONE);
    }

    // Created once here and cleared, not unsubscribed, in onPause, so the same container can
    // accept the new subscription made on each onResume.
    subscriptions = new CompositeSubscription();
    groupList.setLayoutManager(new LinearLayoutManager(this));
    adapter = new TemplateAdapter();
    groupList.setAdapter(adapter);
  }

  @OnClick(R.id.skip_button) void skipClicked(){
    // Skipping hands off to the normal app flow, passing an empty Bundle.
    BootstrapActivity.startNormalFlow(this, new Bundle());
  }

  @Override
  public boolean drawsUnderNavigationBar() {
    return false;
  }

  @Override
  protected boolean hasStatusBackground() {
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A fresh subscription is made on every resume, paired with the clear in onPause. Results are
    // delivered on the main thread because onBucketsLoaded changes the adapter's data.
    subscriptions.add(BucketTable.getInstance(this)
        .observeBuckets()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new LoggingSubscriber(this, "Bucket select all") {

          @Override
          public void onNext(Object o) {
            // Unchecked cast: each emitted item is taken to be a List<Bucket>, and anything else
            // fails here with a ClassCastException.
            onBucketsLoaded((List<Bucket>) o);
          }

          public void onBucketsLoaded(List<Bucket> buckets) {
            super.onNext(buckets);
            // only groups are listed
            ListIterator<Bucket> iter = buckets.listIterator();
            while (iter.hasNext()) {
              // Removing through the iterator edits the emitted list in place, so that list must
              // support removal; the filtered list is then passed on directly.
              if (! iter.next().isGroup()) {
                iter.remove();
              }
            }
            adapter.loadItems(buckets);
          }
        }));
  }

  /**
   * Also bound to the back button, so the button and the system back key behave the same.
   */
  @OnClick(R.id.back_button) @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Clearing the subscriptions stops bucket updates from reaching the adapter while the screen is
   * paused.
   */
  @Override protected void onPause() {
    subscriptions.clear();
    super.onPause();
  }

  static class HeaderViewHolder extends SectionedViewHolder {
    HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Inner, non-static class, so its click handlers can read the activity's onboarding flag and use
   * TemplateGroupActivity.this as the launching context. It serves both template rows and group
   * rows, which is why icon and employeePictureView may be absent.
   */
  class GroupItemViewHolder extends SectionedViewHolder {
    @Nullable @BindView(R.id.employee_images) MultiEmployeePictureRoundedView employeePictureView;
    @BindView(R.id.title) CustomFontTextView title;
    @BindView(R.id.subtitle) CustomFontTextView subtitle;

    @Nullable
    @BindView(R.id.icon) ImageView icon;

    GroupItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public void bindGroup(final GroupItem group) {
      title.setText(group.getTitle());
      // The subtitle is the x_members string formatted with the member count; a group of 3
      // employees passes 3.
      subtitle.setText(itemView.getResources().getString(R.string.x_members, group.getEmployees().size()));
      if (employeePictureView != null) {
        employeePictureView.setEmployees(group.getId(), group.getEmployees());
      }
      // A new listener is set on each bind because holders are recycled between rows. During
      // onboarding the click does nothing.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (! onboarding) {
            ThreadActivity.start(TemplateGroupActivity.this, group.getId());
          }
        }
      });
    }

    public void bindTemplate(final TemplateItem template) {
      title.setText(template.getTitle());
      subtitle.setText(template.getSubtitle());
      if (icon != null) {
        // iconResId defaults to 0 in the builder, but every template built in loadItems sets a
        // drawable.
        icon.setImageResource(template.getIconResId());
      }
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // For the custom-group entry getName is null, because loadItems never sets a name for
          // it, so NewGroupActivity receives a null name.
          NewGroupActivity.start(TemplateGroupActivity.this, template.getName(), onboarding);
        }
      });
    }
  }

  @AutoValue
  abstract static class GroupItem {
    abstract String getId();
    abstract String getTitle();
    abstract List<Employee> getEmployees();

    /**
     * Presets every property so build succeeds even when a caller skips a setter. With no setter
     * calls, the item has an empty id and title and no employees.
     */
    public static GroupItemBuilder builder() {
      return new GroupItemImpl.Builder()
          .setId("")
          .setTitle("")
          .setEmployees(Collections.emptyList());
    }

    @AutoValue.Builder
    public interface GroupItemBuilder {
      GroupItemBuilder setId(String id);
      GroupItemBuilder setTitle(String id);
      GroupItemBuilder setEmployees(List<Employee> employees);
      GroupItem build();
    }
  }

  @AutoValue
  abstract static class TemplateItem {
    abstract String getTitle();
    abstract String getSubtitle();
    abstract int getIconResId();
    @Nullable abstract String getName();

    /**
     * Title, subtitle and icon get defaults, while name is nullable and may stay unset.
     */
    public static TemplateItemBuilder builder() {
      return new TemplateGroupItem.Builder()
          .setTitle("")
          .setSubtitle("")
          .setIconResId(0);
    }

    @AutoValue.Builder
    public interface TemplateItemBuilder {
      TemplateItemBuilder setTitle(String title);
      TemplateItemBuilder setSubtitle(String title);
      TemplateItemBuilder setIconResId(@DrawableRes int resId);
      TemplateItemBuilder setName(String name);
      TemplateItem build();
    }
  }

  class TemplateAdapter extends SectionedRecyclerViewAdapter {

    /**
     * Section 0 shows templateItems and section 1 shows groupItems. Both lists are rebuilt by
     * loadItems and read by the count, id and bind methods.
     */
    List<TemplateItem> templateItems = new ArrayList<>();
    List<GroupItem> groupItems = new ArrayList<>();

    public TemplateAdapter() {
      // Stable ids come from getItemId below, which lets RecyclerView keep row identity across
      // notifyDataSetChanged.
      setHasStableIds(true);
    }

    /**
     * Rebuilds both lists from scratch on every call. It first turns each group bucket into a
     * GroupItem, then derives the template list from the group names it collected.
     */
    private void loadItems(List<Bucket> groups) {
      groupItems.clear();
      templateItems.clear();
      Set<String> existingGroups = new HashSet<>();

      for (Bucket group : groups) {
        // Checks isGroup again, so only group buckets become items whatever list the caller
        // passes.
        if (group.isGroup()) {
          // Names are stored lower-cased for the template checks below.
          existingGroups.add(group.getName().toLowerCase());
          // A blank name falls back to the generic group string for the displayed title.
          groupItems.add(GroupItem.builder()
                  .setId(group.getId())
                  .setEmployees(group.getMembers())
                  .setTitle(! StringUtils.isNullOrBlank(group.getName()) ? group.getName() : getString(R.string.group))
                  .build());
        }
      }

      // Template names come from string resources, so the check against existing groups uses the
      // same localized text the template title shows.
      String random = getString(R.string.random);
      String dailyUpdates = getString(R.string.daily_updates);
      String thanksAndKudos = getString(R.string.thanks_and_kudos);
      String newAndAnnouncements = getString(R.string.news_and_announcements);

      // templates are only offered for groups that do not exist yet
      if (StringUtils.findEqualIgnoreCase(existingGroups, random) == null) {
        // The four named-template checks are independent; each adds its template only when the
        // lookup returns null.
        templateItems.add(TemplateItem.builder()
            .setIconResId(R.drawable.ic_happy_face)
            .setName(random)
            .setTitle(random)
            .setSubtitle(getString(R.string.random_description))
                .build());
      }
      if (StringUtils.findEqualIgnoreCase(existingGroups, dailyUpdates) == null) {
        templateItems.add(TemplateItem.builder()
            .setIconResId(R.drawable.ic_daily_updates)
            .setName(dailyUpdates)
            .setTitle(dailyUpdates)
            .setSubtitle(getString(R.string.daily_updates_description))
            .build());
      }
      if (StringUtils.findEqualIgnoreCase(existingGroups, thanksAndKudos) == null) {
        templateItems.add(TemplateItem.builder()
            .setIconResId(R.drawable.ic_thanksandkudos)
            .setName(thanksAndKudos)
            .setTitle(thanksAndKudos)
            .setSubtitle(getString(R.string.thanks_and_kudos_description))
            .build());
      }
      if (StringUtils.findEqualIgnoreCase(existingGroups, newAndAnnouncements) == null) {
        templateItems.add(TemplateItem.builder()
            .setIconResId(R.drawable.ic_announcements)
            .setName(newAndAnnouncements)
            .setTitle(newAndAnnouncements)
            .setSubtitle(getString(R.string.news_and_announcements_descriptions))
            .build());
      }
      // The custom-group entry is added last, unconditionally and with no name, so section 0
      // always has between one and five rows. For example, if two of the four named groups already
      // exist, section 0 shows three rows.
      templateItems.add(TemplateItem.builder()
              .setIconResId(R.drawable.custom_group)
              .setTitle(getString(R.string.create_your_own_group))
              .setSubtitle(getString(R.string.have_your_own_in_mind))
          .build());

      // A full refresh is used because both sections can change length at once.
      notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
      // Always two sections, even when one of them is empty.
      return 2;
    }

    @Override
    public int getItemCount(int section) {
      switch (section) {
        case 0:
          return templateItems.size();
        case 1:
          return groupItems.size();
      }
      // Only sections 0 and 1 exist, so any other index means the caller disagrees with
      // getSectionCount.
      throw new RuntimeException("Unknown section!");
    }

    @Override
    public int getHeaderViewType(int section) {
      switch (section) {
        case 0:
          return ViewType.TEMPLATE_HEADER.ordinal();
        case 1:
          return ViewType.GROUP_HEADER.ordinal();
      }
      throw new RuntimeException("Unknown section!");
    }

    @Override
    public int getItemViewType(int section, int relPosition, int absPosition) {
      switch (section) {
        case 0:
          return ViewType.TEMPLATE_ITEM.ordinal();
        case 1:
          return ViewType.GROUP_ITEM.ordinal();
      }
      throw new RuntimeException("Unknown section!");
    }

    @Override
    public long getHeaderId(int section) {
      return super.getHeaderId(section);
    }

    /**
     * Template rows use the hash of their title and group rows the hash of their id, widened to
     * long.
     */
    @Override
    public long getItemId(int section, int position) {
      switch (section) {
        case 0:
          return (long) templateItems.get(position).getTitle().hashCode();
        case 1:
          return (long) groupItems.get(position).getId().hashCode();
      }
      throw new RuntimeException("Unknown section!");
    }

    /**
     * Headers are static layouts, so nothing is bound.
     */
    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {

    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section) {

    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, int relPosition, int absPosition) {
      // Both item view types create a GroupItemViewHolder, which is what makes these casts hold.
      // Section 0 binds rows as templates and section 1 as groups.
      switch (section) {
        case 0:
          ((GroupItemViewHolder)holder).bindTemplate(templateItems.get(relPosition));
          break;
        case 1:
          ((GroupItemViewHolder)holder).bindGroup(groupItems.get(relPosition));
          break;
      }
    }



    @Override
    public SectionedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(TemplateGroupActivity.this);
      SectionedViewHolder view;
      // viewType is an ordinal from getHeaderViewType or getItemViewType. Each of the two headers
      // and the two item kinds gets its own layout.
      switch (ViewType.values()[viewType]) {
        case GROUP_HEADER:
          view = new HeaderViewHolder(inflater.inflate(R.layout.group_list_header, parent, false));
          break;
        case GROUP_ITEM:
          view = new GroupItemViewHolder(inflater.inflate(R.layout.group_item, parent, false));
          break;
        case TEMPLATE_HEADER:
          view = new HeaderViewHolder(inflater.inflate(R.layout.default_header_item, parent, false));
          break;
        case TEMPLATE_ITEM:
          view = new GroupItemViewHolder(inflater.inflate(R.layout.default_group_item, parent, false));
          break;
        default:
          throw new RuntimeException("Unknown viewType!");
      }
      return view;
    }
  }
}
