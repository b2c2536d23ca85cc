/*
 * Feeds a RecyclerView of video recipients: a fixed header at position 0, then EmployeeRecipient
 * and RecipientGroup rows. setRecipients and the add methods fill allItems, and refreshItems then
 * derives the visible rows. With no filter, rows are ordered by position on the calling thread.
 * With filter text, matching runs on the computation scheduler and the results are applied on the
 * main thread. Selection is kept as id sets that updateSelectionStates copies onto the items, and
 * chosen items are left out of the list. Choosing a group drops chosen employees, choosing
 * employees drops the group, and every completed refresh posts a RecipientsUpdatedEvent.
 */
package com.lorrera.app.video.recipient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.events.RecipientsUpdatedEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.EmployeeComparators;
import com.lorrera.app.utils.SearchUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class VideoRecipientListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Kept apart from the 0 to 4 values that item rows use, so the header never shares a view type
	 * with an item.
	 */
	private static final int VIEW_TYPE_HEADER = 10;

	/**
	 * Filtering runs on the shared computation scheduler, and results are delivered on the
	 * main thread.
	 */
	private Scheduler scheduler = Schedulers.computation();

	/**
	 * The background filter run in progress. refreshItems unsubscribes it before starting another,
	 * so an older run's result is not delivered after a newer refresh.
	 */
	private Subscription filterSubscription;
	
	@NonNull
	private final Context context;

	/**
	 * Rows shown below the header: adapter position p maps to index p - 1.
	 */
	@NonNull
	private final List<Object> displayItems; // EmployeeRecipient, RecipientGroup
	
	/**
	 * allItems holds every recipient. filteredItems collects the rows kept by the filtered path
	 * before they are copied into displayItems.
	 */
	@NonNull
	private final List<RecipientItem> filteredItems, allItems;

	/**
	 * Ids of chosen employees, in the order they were added.
	 */
	@NonNull
	private final Set<String> selectedEmployeeIds;

	/**
	 * Holds at most one id, because selectGroup, the only method that adds to it, clears it first.
	 */
	@NonNull
	private final Set<String> selectedGroupIds;

	/**
	 * Built lazily by refreshItems; orders items by ascending position.
	 */
	private Comparator<RecipientItem> itemComparator;
	
	private String filterText;
	
	public VideoRecipientListAdapter(@NonNull Context context) {
		// Row ids come from getItemId, which uses the hash of each item's id string.
		setHasStableIds(true);
		this.context = context;
		this.displayItems = new ArrayList<Object>();
		this.filteredItems = new ArrayList<RecipientItem>();
		this.allItems = new ArrayList<RecipientItem>();
		this.selectedEmployeeIds = new LinkedHashSet<String>();
		this.selectedGroupIds = new LinkedHashSet<String>();
	}

	@NonNull
	public List<RecipientItem> getAllItems() {
		return allItems;
	}

	@Override
	public int getItemViewType(int position) {
		// Item rows use type 1 for an employee, and the group's member-id count capped at 4 for a
		// group. For example, a six-member group gives 4 and a group with no ids gives 0.
		if(position == 0) return VIEW_TYPE_HEADER;

		Object item = displayItems.get(position - 1);
		if (item instanceof EmployeeRecipient) {
			return 1;
		} else if (item instanceof RecipientGroup) {
			return Math.min(((RecipientGroup) item).getRecipientIds().size(), 4);
		} else {
			throw new RuntimeException("Item is not supported by the adapter: " + item.getClass().getName());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType) {
			// The header uses the minimal holder. Every other view type shares one layout and
			// VideoRecipientSendViewHolder, which is passed the type.
			case VIEW_TYPE_HEADER:
				View header = inflater.inflate(R.layout.send_to_header, parent, false);
				return new VideoRecipientMinimalViewHolder(header, viewType);
			default:
				View view = inflater.inflate(R.layout.send_to_video_recipient_list_item, parent, false);
				return new VideoRecipientSendViewHolder(view, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case VIEW_TYPE_HEADER:
				break;
			default:
				VideoRecipientSendViewHolder itemHolder = (VideoRecipientSendViewHolder) holder;
				itemHolder.bind(getItemAt(position));
				itemHolder.recipientCheckbox.setVisibility(View.GONE);
				break;
		}
	}

	private Object getItemAt(int position) {
		// Returns null for the header position, so callers check the view type first.
		return position == 0 ? null : displayItems.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case VIEW_TYPE_HEADER:
				// The header has a fixed id. Item rows use their id string's hashCode, widened to
				// long.
				return -10;
			default:
				Object object = getItemAt(position);
				return object instanceof RecipientItem ? ((RecipientItem) object).getId().hashCode() : Integer.MIN_VALUE;
		}
	}

	@Override
	public int getItemCount() {
		// The header is counted only when at least one item exists, so an empty list shows nothing
		// rather than a lone header. For example, 3 items give 4 positions.
		return displayItems.size() == 0 ? 0 : (displayItems.size() + 1);
	}

	/**
	 * Replaces every item, then re-applies the current selection ids before rebuilding the rows,
	 * so selections carry over to the new items.
	 */
	private void setItems(@NonNull List<RecipientItem> items) {
		allItems.clear();
		allItems.addAll(items);

		// Update the selection states of the items
		updateSelectionStates();
		refreshItems();
	}


	public void addEmployees(List<Employee> employees) {
		// getSelectedEmployees returns every employee row, chosen or not, so incoming employees
		// are checked by email against all listed employees and against each other. Because null
		// is stored in the set like any other email, only the first employee with a null email is
		// added.
		List<Employee> existing = getSelectedEmployees();
		Set<String> emails = new HashSet<>();
		for(Employee e : existing){
			emails.add(e.getEmail());
		}

		for(Employee e : employees){
			// Built from a single-employee list, the row always gets position 0, so new rows sort
			// among the first items.
			RecipientItem rec = buildRecipients(context, new ArrayList<Bucket>(), Arrays.asList(e)).get(0);
			if(!emails.contains(e.getEmail())){
				allItems.add(rec);
				emails.add(e.getEmail());
			}
		}
		refreshItems();
	}
	
	public RecipientItem addEmployee(Employee employee) {
		// Adds the employee as a new row, already marked selected, and records its id as chosen.
		// It does not check for an existing row, does not clear group ids and does not refresh the
		// visible list. With no buckets, buildRecipients returns exactly one item, which is
		// returned here.
		List<RecipientItem> newItems = buildRecipients(context, new ArrayList<Bucket>(), Arrays.asList(employee));
		RecipientItem returnItem = null;
		for(RecipientItem item : newItems){
			returnItem = item;
			item.setSelected(true); //immediately select it
			selectedEmployeeIds.add(item.getId());
		}

		allItems.addAll(newItems);
		return returnItem;
	}
	
	public void refreshItems() {
		if (itemComparator == null) {
			itemComparator = new Comparator<RecipientItem>() {
				@Override
				public int compare(RecipientItem item1, RecipientItem item2) {
					// Ascending by position. Equal positions, such as several rows added at
					// position 0, compare equal and keep their relative order because
					// Collections.sort is stable.
					return item1.getPosition() < item2.getPosition() ? -1 : (item1.getPosition() == item2.getPosition() ? 0 : 1);
				}
			};
		}

		if (filterSubscription != null) {
			filterSubscription.unsubscribe();
		}
		if(StringUtils.isNotBlank(filterText)){
			// A snapshot of allItems and a copy of the filter text are taken, so later changes on
			// the main thread do not affect the background run.
			final List<RecipientItem> itemsSnapshot = new ArrayList<>(allItems);
			final String filter = filterText;
			filterSubscription = Observable.defer(new Func0<Observable<Pair<List<EmployeeRecipient>, List<RecipientGroup>>>>() {
				@Override
				public Observable<Pair<List<EmployeeRecipient>, List<RecipientGroup>>> call() {
					final List<EmployeeRecipient> filteredEmployees = new ArrayList<>();
					final List<RecipientGroup> filteredGroups = new ArrayList<>();
					// Employees are matched on their Employee and groups on their Bucket; any
					// other item kind is dropped.
					for (Object item : itemsSnapshot) {
						if (item instanceof EmployeeRecipient) {
							EmployeeRecipient recipient = (EmployeeRecipient)item;
							if (SearchUtils.matchesEmployee(recipient.getEmployee(), filter)) {
								filteredEmployees.add((EmployeeRecipient) item);
							}
						} else if (item instanceof RecipientGroup) {
							RecipientGroup group = (RecipientGroup) item;
							Bucket sourceGroup = group.getSourceRecord();
							if (SearchUtils.matchesItem(sourceGroup, filter)) {
								filteredGroups.add(group);
							}
						}
					}
					final User user = HelpfulApplication.getCurrentUser(context);
					// Only the matching employees are re-sorted, using the current user's
					// comparator. Groups keep the snapshot's order.
					Collections.sort(filteredEmployees, new Comparator<Object>() {
						@Override
						public int compare(Object obj1, Object obj2) {
							Employee employee1 = ((EmployeeRecipient) obj1).getEmployee();
							Employee employee2 = ((EmployeeRecipient) obj2).getEmployee();
							return EmployeeComparators.getEmployeeComparator(user).compare(employee1, employee2);
						}
					});
					return Observable.just(new Pair<>(filteredEmployees, filteredGroups));
				}
			})
					.subscribeOn(scheduler)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new LoggingSubscriber<Pair<List<EmployeeRecipient>, List<RecipientGroup>>>(this) {

						@Override
						public void onNext(Pair<List<EmployeeRecipient>, List<RecipientGroup>> lists) {
							applyFilteredItems(lists);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							Logger.warn("Failed to add filter");
							unsubscribe();

							filteredItems.clear();
							displayItems.clear();
							notifyDataSetChanged();

							EventBus.getInstance().post(new RecipientsUpdatedEvent());
						}

						// The parameter hides the adapter field of the same name, which is why the
						// field is reached through VideoRecipientListAdapter.this.
						public void applyFilteredItems(Pair<List<EmployeeRecipient>, List<RecipientGroup>> filteredItems) {
							super.onNext(filteredItems);
							unsubscribe();

							VideoRecipientListAdapter.this.filteredItems.clear();
							VideoRecipientListAdapter.this.displayItems.clear();

							// These rules match the unfiltered path. With a group chosen, nothing
							// is shown. With employees chosen, only unselected matching employees
							// are shown. Otherwise unselected employees come first, then
							// unselected groups.
							boolean groupSelecting = selectedGroupIds.size() > 0;
							boolean employeeSelecting = selectedEmployeeIds.size() > 0;
							if (!groupSelecting) {
								for (RecipientItem recipient : filteredItems.first) {
									if (!recipient.isSelected()) {
										VideoRecipientListAdapter.this.filteredItems.add(recipient);
									}
								}
								if (!employeeSelecting) {
									for (RecipientItem recipient : filteredItems.second) {
										if (!recipient.isSelected()) {
											VideoRecipientListAdapter.this.filteredItems.add(recipient);
										}
									}
								}
							}

							displayItems.addAll(VideoRecipientListAdapter.this.filteredItems);
							notifyDataSetChanged();
							EventBus.getInstance().post(new RecipientsUpdatedEvent());
						}
					});
		} else {
			displayItems.clear();
			boolean groupSelecting = selectedGroupIds.size() > 0;
			boolean employeeSelecting = selectedEmployeeIds.size() > 0;
			// Sorts allItems in place, so getAllItems also sees position order afterwards.
			Collections.sort(allItems, itemComparator);
			if (!groupSelecting) {
				for (RecipientItem recipient : allItems) {

					// While employees are chosen, groups are hidden, and chosen items are never
					// listed; every row shown can still be picked.
					if ((employeeSelecting && (recipient instanceof RecipientGroup))) {
						continue;
					}

					if (recipient.isSelected()) {
						continue;
					}

					displayItems.add(recipient);
				}
			}
			notifyDataSetChanged();
			EventBus.getInstance().post(new RecipientsUpdatedEvent());
		}
	}

	public void setFilterText(String text) {
		// A blank or null text makes this same call take the unfiltered path.
		filterText = text;

		refreshItems();
	}

	/**
	 * Sets each item's flag from the id sets. It must run after either set changes and before
	 * refreshItems, which reads isSelected to hide rows.
	 */
	private void updateSelectionStates() {
		for (Object object : allItems) {
			if (object instanceof EmployeeRecipient) {
				EmployeeRecipient employeeRecipient = (EmployeeRecipient) object;
				if (selectedEmployeeIds.contains(employeeRecipient.getId())) {
					employeeRecipient.setSelected(true);
				} else {
					employeeRecipient.setSelected(false);
				}
			}
			else if (object instanceof RecipientGroup) {
				RecipientGroup recipientGroup = (RecipientGroup) object;
				if (selectedGroupIds.contains(recipientGroup.getId())) {
					recipientGroup.setSelected(true);
				} else {
					recipientGroup.setSelected(false);
				}
			}
		}
	}

	public Set<String> getSelectedEmployeeIds() {
		// Returns the field itself, so changes made by the caller change the adapter's selection.
		return selectedEmployeeIds;
	}

	/**
	 * Sorts the given list in place, then rewrites each employee so firstname holds the display
	 * label and title holds a contact detail. The returned list holds the same objects, now
	 * changed.
	 */
	public static List<Employee> normalizeEmployees(Context context, @NonNull List<Employee> employees) {
		List<Employee> normalizedEmployees = new ArrayList<>();
		Collections.sort(employees,
				EmployeeComparators.getEmployeeComparator(HelpfulApplication.getCurrentUser(context)));
		for (Employee employee : employees) {
			String email = employee.getEmail(); // can be null
			String phone = StringUtils.formatPhoneIfValid(employee.getPhone()); // can be null

			if (ContactUtils.hasNoName(employee)) {
				if (StringUtils.isNotBlank(email)) {
					// A nameless employee takes their email, or else their formatted phone, as
					// firstname. A named one gets the ContactUtils display name as firstname and a
					// null lastname.
					employee.setFirstname(email);
				} else if (StringUtils.isNotBlank(phone)) {
					employee.setFirstname(StringUtils.formatPhoneIfValid(employee.getPhone()));
				}
			} else {
				employee.setFirstname(ContactUtils.getDisplayName(employee));
				employee.setLastname(null);
			}

			if (StringUtils.isNullOrBlank(employee.getTitle())) {
				String fName = employee.getFirstname();//display name
				// Take a nameless employee with an email and a phone: firstname becomes the email,
				// and the title stays empty, because the phone branch also rejects a label equal
				// to the email.
				if (StringUtils.isNotBlank(email) && !fName.equals(email)) {
					employee.setTitle(email);
				} else if (StringUtils.isNotBlank(phone) && !fName.equals(phone) && !fName.equals(email)) {
					employee.setTitle(phone);
				}
			}

			normalizedEmployees.add(employee);
		}

		return normalizedEmployees;
	}

	private static List<RecipientItem> wrapEmployees(@NonNull Context context, @NonNull List<Employee> employees) {
		List<RecipientItem> recipientItems = new ArrayList<>();
		for (Employee employee : employees) {
			// Positions follow list order: 0, 1, 2, and so on.
			recipientItems.add(new EmployeeRecipient(employee, recipientItems.size()));
		}
		return recipientItems;
	}

	/**
	 * One-on-one buckets become employee rows, with the bucket id looked up as an employee id, and
	 * group buckets become group rows, in bucket order. The given employees follow, except those
	 * already added from a one-on-one bucket. Null buckets, buckets of neither kind, and
	 * one-on-one buckets whose employee cannot be found add nothing. For example, buckets
	 * [one-on-one A, group G] with employees [A, B] give A at 0, G at 1 and B at 2.
	 */
	private static List<RecipientItem> buildRecipients(@NonNull Context context, @NonNull List<Bucket> buckets, @NonNull List<Employee> employees) {
		Set<String> abridgedIds = new HashSet<>();
		List<RecipientItem> items = new ArrayList<>();

		// Inflate recipients from 1:1 threads and group threads 
		for (Bucket bucket : buckets) {
			if (bucket != null && bucket.isOneOnOne()) {
				Employee recipientEmployee = HelpfulApplication.getEmployee(bucket.getId());
				if (recipientEmployee != null) {
					items.add(new EmployeeRecipient(recipientEmployee, items.size()));
					abridgedIds.add(bucket.getId());
				}
			} else if (bucket != null && bucket.isGroup()) {
				items.add(new RecipientGroup(bucket, items.size()));
			}
		}

		// Inflate recipients from everyone else
		for (Employee employee : employees) {
			if (!abridgedIds.contains(employee.getId())) {
				items.add(new EmployeeRecipient(employee, items.size()));
			}
		}

		return items;
	}

	public void onRecipientSelected(RecipientSelectedEvent event) {
		Logger.info("Recipient selected event: {}", event);

		// Selecting an employee adds to the chosen employees and clears any group. Unselecting a
		// group passes null, which clears only the group choice.
		if (event.isNotSecond()) { // is employee
			String employeeId = event.getName();
			if (event.getFirst()) { // is selecting
				selectEmployeeId(employeeId);
			} else { // is unselecting
				selectedEmployeeIds.remove(employeeId);
			}
		} else if (event.isSecond()) { // is group
			if (event.getFirst()) { // is selecting
				selectGroup(event.getName());
			} else { // is unselecting
				selectGroup((String) null);
			}
		}
		// Needed for the employee-removal branch, which changes the set without refreshing.
		updateSelectionStates();
		refreshItems();
	}

	public void selectEmployeeId(String employeeId) {
		// Adds one id without dropping the others, because setSelectedEmployeeIds uses addAll.
		setSelectedEmployeeIds(Collections.singleton(employeeId));
	}
	
	public void setSelectedEmployeeIds(Collection<String> employeeIds) {
		// Choosing employees always drops a chosen group first.
		selectedGroupIds.clear();
		selectedEmployeeIds.addAll(employeeIds);
		updateSelectionStates();
		refreshItems();
	}

	public Set<String> getSelectedGroupIds () {
		return selectedGroupIds;
	}

	private void selectGroup(@Nullable String groupId) {
		selectedGroupIds.clear();
		// A null or blank id clears only the group choice. A real id replaces any group and drops
		// every chosen employee.
		if (StringUtils.isNotBlank(groupId)) {
			selectedEmployeeIds.clear();
			selectedGroupIds.add(groupId);
		}
		updateSelectionStates();
		refreshItems();
	}

	/**
	 * Collects the employee of every employee row in allItems, whether chosen or not; addEmployees
	 * relies on this to skip emails already listed.
	 */
	public List<Employee> getSelectedEmployees() {
		List<Employee> employees = new ArrayList<>();
		for (RecipientItem item : allItems) {
			if (item instanceof EmployeeRecipient) {
				employees.add(((EmployeeRecipient) item).getEmployee());
			}
		}
		return employees;
	}

	public void setRecipients(List<Employee> recipients, List<Bucket> buckets) {
		// With null buckets, employees are wrapped in their given order. Otherwise rows are built
		// with bucket rows first, as in buildRecipients.
		setItems(buckets != null ?
				buildRecipients(context, buckets, recipients) :
				wrapEmployees(context, recipients));
	}
}
