/*
 * Shows a searchable list of people and conversation groups in three sections: employees flagged
 * as helpful users, group buckets, and other contacts. On each resume it reads the bucket list
 * once and turns every known employee and every group bucket into a SearchItem. It keeps these
 * full lists next to filtered lists. Text typed in the search field goes through filter, which
 * rebuilds the filtered lists and redraws. The adapter reads only the filtered lists and uses
 * section numbers both as positions and as view types. Its row holders open a thread for the
 * tapped item.
 */
package com.lorrera.app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.Employee;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontEditText;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SearchActivity extends StatusBarActivity {
	
	@BindView(R.id.search_recycler_view)
	RecyclerView recyclerView;
	
	@BindView(R.id.search_field)
	CustomFontEditText searchField;
	
	@BindView(R.id.empty_state_view)
	ViewGroup emptyStateView;
	
	/**
	 * Section numbers double as view types for item rows. headerSection is only the view type of
	 * header rows and is not one of the three entries in sectionIds.
	 */
	private final int helpfulSection = 0;
	private final int groupSection = 1;
	private final int contactSection = 2;
	private final int headerSection = 3;
	
	/**
	 * Full lists, rebuilt on each bucket load; filter reads them but never changes them.
	 */
	List<SearchItem> helpfulPeople;
	List<SearchItem> groups;
	List<SearchItem> otherPeople;
	
	/**
	 * What the adapter shows. The bucket load and filter clear and refill these lists, and every
	 * count, id and bind reads them by index.
	 */
	List<SearchItem> filteredHelpfulPeople;
	List<SearchItem> filteredOtherPeople;
	List<SearchItem> filteredGroups;
	
	/**
	 * Holds the bucket subscription taken in onResume so that onPause can cancel it.
	 */
	private CompositeSubscription subscriptions;
	
	private SearchAdapter adapter;
	/**
	 * Order of the sections on screen. getSectionCount returns its length, 3, and getItemViewType
	 * maps a section index to its entry.
	 */
	private int[] sectionIds = new int[]{helpfulSection, groupSection, contactSection};
	
	/**
	 * Last text passed to filter, kept so that a bucket load arriving later can apply the same
	 * search again.
	 */
	private String query = "";
	
	public static void start(final Activity activity) {
		
		final Intent intent = new Intent(activity, SearchActivity.class);
		
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		
		ButterKnife.bind(this);
		
		// The lists and the adapter are created here, before onResume subscribes, because the
		// subscriber and the adapter both read them.
		subscriptions = new CompositeSubscription();
		
		helpfulPeople = new ArrayList<>();
		otherPeople = new ArrayList<>();
		groups = new ArrayList<>();
		
		filteredHelpfulPeople = new ArrayList<>();
		filteredOtherPeople = new ArrayList<>();
		filteredGroups = new ArrayList<>();
		
		adapter = new SearchAdapter();
		
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}
	
	@OnTextChanged(R.id.search_field)
	void textChanged(final CharSequence text) {
		
		// Lowercases and trims the text because filter compares it against lowercased titles and
		// subtitles. For example, input "Ann " becomes "ann", which matches a title "Joanna".
		adapter.filter(text.toString().toLowerCase().trim());
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Subscribes on every resume. Results are delivered on the main thread because onNext
		// changes the lists and the adapter that the UI reads.
		subscriptions.add(BucketTable.getInstance(this)
				.observeBuckets()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingSubscriber<List<Bucket>>(this, "BucketTable subscriber") {
					
					@Override
					public void onNext(final List<Bucket> buckets) {
						
						// All six lists are emptied first, so a repeated load does not pile up
						// duplicates.
						helpfulPeople.clear();
						otherPeople.clear();
						groups.clear();
						
						filteredGroups.clear();
						filteredHelpfulPeople.clear();
						filteredOtherPeople.clear();
						
						super.onNext(buckets);
						
						// Records ids that are already listed, so a one-on-one bucket adds its
						// employee only when the employee list did not already include them.
						final List<String> employeeIds = new ArrayList<>();
						for (final Employee employee : HelpfulApplication.getEmployees()) {
							
							addEmployee(employee);
							employeeIds.add(employee.getId());
						}
						
						
						for (final Bucket bucket : buckets) {
							// One-on-one buckets never become group items; they only contribute
							// their employee. They add nothing when no employee matches the bucket
							// id.
							if (bucket.isOneOnOne()) {
								
								final Employee employee = HelpfulApplication.getEmployee(bucket.getId());
								if (employee != null) {
									
									if (!employeeIds.contains(employee.getId())) {
										
										addEmployee(employee);
									}
									
									employeeIds.add(employee.getId());
								}
								
								continue;
							}
							
							// A blank bucket name leaves the title null; filter later fills it
							// with a summary of the member names.
							final boolean hasTitle = StringUtils.isNotBlank(bucket.getName());
							
							final SearchItem bucketItem = SearchItem.builder()
									.setTitle(hasTitle ? bucket.getName() : null)
									.setType(SearchItem.TYPE_GROUP)
									.setId(bucket.getId())
									.setEmployees(bucket.getMembers())
									.build();
							
							groups.add(bucketItem);
						}
						
						// After a load with no search text the filtered lists hold every item;
						// otherwise the current query is applied again.
						filteredGroups.addAll(groups);
						filteredHelpfulPeople.addAll(helpfulPeople);
						filteredOtherPeople.addAll(otherPeople);
						
						// filter clears and refills the filtered lists filled just above and also
						// sets the list and empty-state visibility. The blank case only redraws
						// and leaves visibility as it is.
						if (StringUtils.isNotBlank(query)) {
							
							adapter.filter(query);
						} else {
							
							adapter.notifyDataSetChanged();
						}
						
						// Ends the subscription after the first list, so the screen reads buckets
						// once per resume and ignores later changes until the next resume.
						unsubscribe();
					}
				}));
	}
	
	/**
	 * Builds a single-person item. The title is the full name, or the email when the name is
	 * blank, and the email moves to the subtitle only when a name exists. So a named employee
	 * shows the name with the email under it, while an unnamed one shows only the email. The item
	 * goes to helpfulPeople or otherPeople according to the helpful-user flag.
	 */
	private void addEmployee(final Employee employee) {
		
		final String fullName = ContactUtils.getFullName(employee);
		final boolean hasTitle = StringUtils.isNotBlank(fullName);
		final SearchItem item = SearchItem.builder()
				.setType(SearchItem.TYPE_SINGLE)
				.setId(employee.getId())
				.setTitle(!hasTitle ? employee.getEmail() : fullName)
				.setSubtitle(hasTitle ? employee.getEmail() : null)
				.setEmployees(Collections.singletonList(employee))
				.build();
		
		if (employee.isHelpfulUser()) {
			
			helpfulPeople.add(item);
		} else {
			
			otherPeople.add(item);
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Cancels the bucket subscription if it has not finished. clear, unlike unsubscribe,
		// leaves the composite usable, so the next onResume can add a new subscription.
		subscriptions.clear();
	}
	
	/**
	 * Bound to the layout's back button, so tapping it behaves like the system back key.
	 */
	@OnClick(R.id.back_button)
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	protected boolean hasStatusBackground() {
		
		return true;
	}
	
	@Override
	public boolean drawsUnderNavigationBar() {
		
		return false;
	}
	
	/**
	 * Value type for one row: a single person or a group, with an id, an optional title and
	 * subtitle, and its employees. Instances come only from builder or toBuilder, which produce
	 * SearchItemImpl objects.
	 */
	abstract static class SearchItem {
		
		static int TYPE_SINGLE = 0;
		static int TYPE_GROUP = 1;
		
		public static SearchItemBuilder builder() {
			return new SearchItemImpl.SearchItemBuilderImpl();
		}
		
		abstract String getId();
		
		abstract @Nullable
		String getTitle();
		
		abstract @Nullable
		String getSubtitle();
		
		abstract List<Employee> getEmployees();
		
		abstract int getType();
		
		public abstract SearchItemBuilder toBuilder();
		
		public interface SearchItemBuilder {
			
			SearchItemBuilder setId(final String id);
			
			SearchItemBuilder setTitle(final @Nullable String title);
			
			SearchItemBuilder setSubtitle(final @Nullable String title);
			
			SearchItemBuilder setEmployees(final List<Employee> employees);
			
			SearchItemBuilder setType(final int type);
			
			SearchItem build();
		}
	}
	
	class SearchAdapter extends SectionedRecyclerViewAdapter {
		
		@Override
		public int getSectionCount() {
			
			return sectionIds.length;
		}
		
		/**
		 * Only sections 0 to 2 exist, since getSectionCount is 3; any other number throws.
		 */
		@Override
		public int getItemCount(final int section) {
			
			final int countInSection;
			
			switch (section) {
				
				case helpfulSection:
					
					countInSection = filteredHelpfulPeople.size();
					break;
					
				case groupSection:
					
					countInSection = filteredGroups.size();
					break;
					
				case contactSection:
					
					countInSection = filteredOtherPeople.size();
					break;
					
				default:
					
					throw new RuntimeException("Unknown section " + section);
			}
			
			return countInSection;
		}
		
		/**
		 * Rebuilds the three filtered lists from the full lists; callers pass text already
		 * lowercased. The query is stored first so that a later bucket load can repeat it. Blank
		 * text shows the empty-state view, hides the list and leaves all filtered lists empty.
		 * Other text hides the empty state and keeps the items whose lowercased title or subtitle
		 * contains it.
		 */
		public void filter(final String text) {
			
			query = text;
			
			filteredGroups.clear();
			filteredOtherPeople.clear();
			filteredHelpfulPeople.clear();
			
			if (StringUtils.isNotBlank(text)) {
				
				emptyStateView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				
				for (final SearchItem item : helpfulPeople) {
					
					// People match on their title or, when present, their subtitle. For a named
					// person the subtitle is the email, so typing part of an email finds them too.
					if (item.getTitle().toLowerCase().contains(text) || (item.getSubtitle() != null && item.getSubtitle()
							.toLowerCase()
							.contains(text))) {
						filteredHelpfulPeople.add(item);
					}
				}
				
				for (final SearchItem item : otherPeople) {
					
					if (item.getTitle().toLowerCase().contains(text) || (item.getSubtitle() != null && item.getSubtitle()
							.toLowerCase()
							.contains(text))) {
						filteredOtherPeople.add(item);
					}
				}
				
				SearchItem bucketItem;
				for (final SearchItem item : groups) {
					
					bucketItem = item;
					
					// Group items get a summary of member names, built with the current query
					// passed in. The summary becomes the title when the bucket has no name and the
					// subtitle otherwise, so a search can match a member's name.
					if (bucketItem.getType() == SearchItem.TYPE_GROUP) {
						
						final String names = StringUtils.summarizeEmployeesPrioritized(bucketItem.getEmployees(), 5, query, true);
						if (bucketItem.getTitle() == null) {
							
							// Only the rebuilt copy goes into filteredGroups. The item in groups
							// keeps its original title and subtitle, so each filter call starts
							// from the raw bucket data.
							bucketItem = bucketItem.toBuilder().setTitle(names).build();
							
						} else {
							
							bucketItem = bucketItem.toBuilder().setSubtitle(names).build();
						}
					}
					
					if ((bucketItem.getTitle() != null && bucketItem.getTitle().toLowerCase().contains(text)) || (bucketItem.getSubtitle() != null && bucketItem.getSubtitle()
							.toLowerCase()
							.contains(text))) {
						
						filteredGroups.add(bucketItem);
					}
				}
				
			} else {
				
				emptyStateView.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
			
			// Redraws in both branches, so clearing the search field also empties the visible
			// list.
			notifyDataSetChanged();
		}
		
		/**
		 * Returns the section's entry in sectionIds, which createHolder maps to the item layout.
		 * For example, section 1 yields view type 1, groupSection.
		 */
		@Override
		public int getItemViewType(final int section, final int offset, final int state) {
			
			return sectionIds[section];
		}
		
		@Override
		public void onBindHeaderViewHolder(final com.afollestad.sectionedrecyclerview.SectionedViewHolder holder,
				final int section,
				final boolean collapsed) {
			
			// The casts hold because createHolder only makes ViewHolderBase subclasses.
			bindHeader((ViewHolderBase) holder, section, collapsed);
		}
		
		@Override
		public void onBindFooterViewHolder(final com.afollestad.sectionedrecyclerview.SectionedViewHolder holder, final int position) {
			
			// Footers get no content, because bindEmpty does nothing.
			bindEmpty((ViewHolderBase) holder, position);
		}
		
		@Override
		public void onBindViewHolder(final com.afollestad.sectionedrecyclerview.SectionedViewHolder holder,
				final int section,
				final int index,
				final int state) {
			
			bindItem((ViewHolderBase) holder, section, index, state);
		}
		
		// Constant id, never produced by the int hash codes used for items
		@Override
		public long getHeaderId(final int offset) {
			
			return Long.MAX_VALUE;
		}
		
		// Constant id, never produced by the int hash codes used for items
		@Override
		public long getFooterId(final int section) {
			
			return Long.MAX_VALUE - 1;
		}
		
		@Override
		public long getItemId(final int section, final int index) {
			
			final long id;
			
			switch (section) {
				
				case helpfulSection:
					
					// An item id is the hash of the item's string id, so an item keeps its id when
					// filtering moves its position.
					id = filteredHelpfulPeople.get(index).getId().hashCode();
					break;
					
				case groupSection:
					
					id = filteredGroups.get(index).getId().hashCode();
					break;
					
				case contactSection:
					
					id = filteredOtherPeople.get(index).getId().hashCode();
					break;
					
				default:
					
					throw new RuntimeException("Unknown section " + section);
			}
			
			return id;
		}
		
		/**
		 * Every header shares view type 3, which createHolder maps to the header layout.
		 */
		@Override
		public int getHeaderViewType(final int offset) {
			
			return headerSection;
		}
		
		@Override
		public com.afollestad.sectionedrecyclerview.SectionedViewHolder onCreateViewHolder(final ViewGroup parent,
				final int viewType) {
			
			return createHolder(parent, viewType);
		}
		
		/**
		 * Relies on every header row being a SearchHeaderViewHolder, which createHolder guarantees
		 * for view type headerSection.
		 */
		public void bindHeader(final ViewHolderBase holder,
				final int section,
				final boolean collapsed) {
			
			((SearchHeaderViewHolder) holder).bindTitle(section);
		}
		
		public void bindEmpty(final ViewHolderBase holder, final int offset) {
			
			// Nothing
		}
		
		/**
		 * Picks the filtered list for the section and binds the item at index. Holders of any
		 * other class, and sections outside 0 to 2, are left untouched.
		 */
		public void bindItem(final ViewHolderBase holder,
				final int section,
				final int index,
				final int state) {
			
			if (holder instanceof SearchItemViewHolder) {
				
				switch (section) {
					
					case helpfulSection:
						
						((SearchItemViewHolder) holder).bind(filteredHelpfulPeople.get(index));
						break;
						
					case groupSection:
						
						((SearchItemViewHolder) holder).bind(filteredGroups.get(index));
						break;
						
					case contactSection:
						
						((SearchItemViewHolder) holder).bind(filteredOtherPeople.get(index));
						break;
				}
			}
		}
		
		/**
		 * Item view types 0 to 2 share one row layout, view type 3 gets the header layout, and any
		 * other value throws.
		 */
		public ViewHolderBase createHolder(final ViewGroup parent,
				final int viewType) {
			
			final LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
			
			final ViewHolderBase viewHolder;
			
			switch (viewType) {
				
				case helpfulSection:
				case groupSection:
				case contactSection:
					
					final View itemView = inflater.inflate(R.layout.search_item, parent, false);
					
					viewHolder = new SearchItemViewHolder(itemView);
					break;
					
				case headerSection:
					
					final View headerView = inflater.inflate(R.layout.search_header, parent, false);
					
					viewHolder = new SearchHeaderViewHolder(headerView);
					break;
					
				default:
					
					throw new RuntimeException("Unknown viewType " + viewType);
			}
			
			return viewHolder;
		}
	}
	
	class SearchHeaderViewHolder extends ViewHolderBase {
		
		@BindView(R.id.title)
		CustomFontTextView title;
		
		SearchHeaderViewHolder(final View view) {
			
			super(view);
			
			ButterKnife.bind(this, view);
		}
		
		/**
		 * Sets the header text for the section; a section outside 0 to 2 keeps whatever text the
		 * view already had.
		 */
		public void bindTitle(final int section) {
			
			switch (section) {
				
				case helpfulSection:
					
					title.setText(R.string.people_on_helpful);
					
					break;
					
				case groupSection:
					
					title.setText(R.string.groups);
					
					break;
					
				case contactSection:
					
					title.setText(R.string.contacts);
					
					break;
			}
		}
	}
	
	/**
	 * Row for a person or a group. It remembers the bound item so that a tap can open that item's
	 * thread.
	 */
	class SearchItemViewHolder extends ViewHolderBase implements View.OnClickListener {
		
		@BindView(R.id.image_view)
		MultiEmployeePictureView multiEmployeePictureView;
		
		@BindView(R.id.title)
		CustomFontTextView title;
		
		@BindView(R.id.subtitle)
		CustomFontTextView subtitle;
		
		private SearchItem item;
		
		SearchItemViewHolder(final View view) {
			
			super(view);
			
			ButterKnife.bind(this, view);
			
			view.setOnClickListener(this);
		}
		
		public void bind(final SearchItem item) {
			
			this.item = item;
			
			// Groups show all their members, keyed by the item id. A single item shows its first
			// employee; addEmployee always supplies a one-element list.
			if (item.getType() == SearchItem.TYPE_GROUP) {
				
				multiEmployeePictureView.setEmployees(item.getId(), item.getEmployees());
				
			} else {
				
				multiEmployeePictureView.setEmployee(item.getEmployees().get(0));
			}
			
			title.setText(item.getTitle());
			// Holders are reused, so the subtitle must be hidden explicitly when blank; otherwise
			// a previous row's subtitle would stay visible.
			if (StringUtils.isNotBlank(item.getSubtitle())) {
				
				subtitle.setText(item.getSubtitle());
				subtitle.setVisibility(View.VISIBLE);
				
			} else {
				
				subtitle.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onClick(final View view) {
			
			// Opens the thread for the item's id: the employee id for a person, the bucket id for
			// a group.
			ThreadActivity.start(SearchActivity.this, item.getId());
		}
	}
	
	/**
	 * Common holder type, so the adapter can cast whatever holder it receives before handing it to
	 * bindHeader, bindEmpty or bindItem.
	 */
	class ViewHolderBase extends com.afollestad.sectionedrecyclerview.SectionedViewHolder {
		
		ViewHolderBase(final View view) {
			
			super(view);
		}
	}
}
