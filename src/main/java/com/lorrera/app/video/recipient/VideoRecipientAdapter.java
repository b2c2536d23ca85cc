/*
 * Backs a RecyclerView list of recipients that mixes single employees and groups built from
 * buckets, with selection and text filtering. setRecipients builds the master list in allItems,
 * updateSelectionStates copies the selected id sets onto each item's flag, and applyFilter orders
 * items and fills displayedItems. With no filter text that happens at once; otherwise matching
 * runs on a background scheduler and its result is applied on the main thread. Every selection
 * change, whether through onRecipientSelected or the public setters, reruns updateSelectionStates
 * and then applyFilter so flags and order stay in step with the id sets. Employee and group
 * selections exclude each other: selecting a group clears the employees, and adding employees
 * clears the groups.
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

import com.lorrera.app.Logger;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.EmployeeComparators;
import com.lorrera.app.utils.SearchUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.ArrayList;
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

public class VideoRecipientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and to look up the current user when filtered employees are sorted.
     */
    @NonNull
    private final Context context;
    /**
     * Rows actually shown, typed as Object; only EmployeeRecipient and RecipientGroup are
     * accepted, since getItemViewType throws for anything else.
     */
    @NonNull
    private final List<Object> displayedItems;

    /**
     * Combined, sorted result of the last non-blank filter run; cleared together with
     * displayedItems when filtering fails.
     */
    @NonNull
    private final List<RecipientItem> filteredItems;
    /**
     * Master list set by setAllItems; when the filter is blank it is sorted in place and shown
     * whole.
     */
    @NonNull
    private final List<RecipientItem> allItems;

    /**
     * Insertion-ordered; the getter hands out this live set, so callers see later changes.
     */
    @NonNull
    private final Set<String> selectedEmployeeIds;
    /**
     * Holds at most one id when filled through selectGroup; setSelectedEmployeeIds empties it.
     */
    @NonNull
    private final Set<String> selectedGroupIds;
    /**
     * Null or blank means no filtering; any other value sends the list through the background
     * match.
     */
    private String filterText;

    /**
     * Built lazily on the first applyFilter call and reused afterwards.
     */
    private Comparator<RecipientItem> comparator;
    private Scheduler backgroundScheduler;
    /**
     * Filter run in flight; it is cancelled before each new run so an older, slower run cannot
     * overwrite newer results.
     */
    private Subscription filterSubscription;

    public VideoRecipientAdapter(@NonNull Context context) {
        // Stable ids oblige getItemId to give the same id to the same recipient across refreshes;
        // it uses the hash of the item's id string.
        setHasStableIds(true);
        this.backgroundScheduler = Schedulers.computation();
        this.context = context;
        this.displayedItems = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        this.allItems = new ArrayList<>();
        this.selectedEmployeeIds = new LinkedHashSet<>();
        this.selectedGroupIds = new LinkedHashSet<>();
    }

    /**
     * The view type is the picture size for the row: an employee gives 1, a group gives its
     * recipient count capped at 4. For example, a group with 2 ids gives 2 and one with 7 gives 4;
     * an empty group gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        int layoutSize = 1;
        Object item = displayedItems.get(position);
        if(item instanceof EmployeeRecipient) {
            layoutSize = 1;
        } else if(item instanceof RecipientGroup) {
            List<String> recipientIds = ((RecipientGroup) item).getRecipientIds();
            int count = recipientIds.size();
            if (count < 4) {
                layoutSize = count;
            } else {
                // All other counts will be 4
                layoutSize = 4;
            }
        } else {
            throw new RuntimeException("Item is not supported by the adapter: " + item.getClass().getName());
        }
        return layoutSize;
    }

    /**
     * One layout serves every row; the view type only sets the picture size in the view holder, so
     * recycled holders of a given type already have the right size.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.video_recipient_list_item, parent, false);
        return new VideoRecipientViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Called for its check alone: it throws on an unsupported item before the cast and bind.
        getItemViewType(position);
        VideoRecipientViewHolder recipientViewHolder = (VideoRecipientViewHolder) viewHolder;
        Object item = getItem(position);
        recipientViewHolder.bind(item);
    }

    private Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Same check as in onBindViewHolder, so an unsupported item fails here as well.
        getItemViewType(position);
        Object item = getItem(position);
        return item instanceof RecipientItem ? ((RecipientItem) item).getId().hashCode() : Integer.MIN_VALUE;
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    /**
     * Reapplies the current id sets to the new items before filtering, so a selection survives a
     * reload of recipients.
     */
    private void setAllItems(@NonNull List<RecipientItem> items) {
        allItems.clear();
        allItems.addAll(items);
        updateSelectionStates();
        applyFilter();
    }

    private void applyFilter() {
        if(comparator == null) {
            comparator = new Comparator<RecipientItem>() {
                @Override
                public int compare(RecipientItem o1, RecipientItem o2) {
                    return compareRecipients(o1, o2);
                }

                // Selected items come before unselected ones, and ties are broken by ascending
                // original position. For example, an unselected item at position 0 and a selected
                // one at position 3 order as 3 then 0; two unselected items at positions 1 and 2
                // compare as -1. It never returns 0: equal positions return 1.
                public int compareRecipients(RecipientItem data1, RecipientItem data2) {
                    boolean selected1 = data1.isSelected();
                    boolean selected2 = data2.isSelected();

                    if(selected1 != selected2) {
                        if(selected1) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }

                    int position1 = data1.getPosition();
                    int position2 = data2.getPosition();

                    //noinspection UseCompareMethod
                    if(position1 >= position2) {
                        return 1;
                    }
                    return -1;
                }
            };
        }

        if(filterSubscription != null) {
            filterSubscription.unsubscribe();
        }
        if(StringUtils.isNotBlank(filterText)) {
            // Snapshot copy, so the background pass walks a fixed list even if allItems is
            // replaced on the main thread meanwhile.
            final List<RecipientItem> itemsToFilter = new ArrayList<>(allItems);
            // defer postpones the matching until subscription, so it runs on backgroundScheduler
            // and not on the caller's thread.
            filterSubscription = Observable.defer(new Func0<Observable<Pair<List<EmployeeRecipient>, List<RecipientGroup>>>>() {
                @Override
                public Observable<Pair<List<EmployeeRecipient>, List<RecipientGroup>>> call() {
                    List<EmployeeRecipient> matchedEmployees = new ArrayList<>();
                    List<RecipientGroup> matchedGroups = new ArrayList<>();
                    for (Object item : itemsToFilter) {
                        if(item instanceof EmployeeRecipient) {
                            EmployeeRecipient employeeRecipient = (EmployeeRecipient) item;
                            Employee employee = employeeRecipient.getEmployee();
                            // Employees are matched by their Employee record, groups by their
                            // source Bucket; any other item type is dropped.
                            if(SearchUtils.matchesEmployee(employee, filterText)) {
                                matchedEmployees.add(employeeRecipient);
                            }
                        } else if(item instanceof RecipientGroup) {
                            RecipientGroup recipientGroup = (RecipientGroup) item;
                            Bucket bucket = recipientGroup.getSourceRecord();
                            if(SearchUtils.matchesItem(bucket, filterText)) {
                                matchedGroups.add(recipientGroup);
                            }
                        }
                    }

                    // Sort employees
                    final User currentUser = HelpfulApplication.getCurrentUser(context);
                    Collections.sort(matchedEmployees, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            Employee e1 = ((EmployeeRecipient) lhs).getEmployee();
                            Employee e2 = ((EmployeeRecipient) rhs).getEmployee();
                            return EmployeeComparators.getEmployeeComparator(currentUser).compare(e1, e2);
                        }
                    });

                    return Observable.just(new Pair(matchedEmployees, matchedGroups));
                }
            })
                    .subscribeOn(backgroundScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingSubscriber<Pair<List<EmployeeRecipient>, List<RecipientGroup>>>(this) {
                        @Override
                        public void onNext(Pair<List<EmployeeRecipient>, List<RecipientGroup>> filteredEmployees) {
                            applyFilterResults(filteredEmployees);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Logger.warn("Failed to add filter");
                            unsubscribe();
                            filteredItems.clear();
                            displayedItems.clear();
                            notifyDataSetChanged();
                        }

                        // Employees are appended before groups, the combined list is sorted with
                        // the adapter comparator, and displayedItems is filled from it. The
                        // subscription is ended after this first result.
                        public void applyFilterResults(Pair<List<EmployeeRecipient>, List<RecipientGroup>> filteredItems) {
                            super.onNext(filteredItems);
                            unsubscribe();
                            VideoRecipientAdapter.this.filteredItems.clear();
                            VideoRecipientAdapter.this.displayedItems.clear();
                            VideoRecipientAdapter.this.filteredItems.addAll(filteredItems.first);
                            VideoRecipientAdapter.this.filteredItems.addAll(filteredItems.second);
                            Collections.sort(VideoRecipientAdapter.this.filteredItems, comparator);
                            displayedItems.addAll(VideoRecipientAdapter.this.filteredItems);
                            notifyDataSetChanged();
                        }
                    });
        } else {
            // Clear last search
            displayedItems.clear();
            // Sorts allItems itself, so its order changes; each item's position field stays as
            // assigned when it was built.
            Collections.sort(allItems, comparator);
            displayedItems.addAll(allItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Each call starts a new filter run and cancels the previous one.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
        applyFilter();
    }

    /**
     * Writes a selected flag onto every item from the id sets, and explicitly clears items that
     * are not in them. A flag flipped directly on an item is therefore overwritten by the sets on
     * the next call.
     */
    private void updateSelectionStates() {
        for (Object item : allItems) {
            if(item instanceof EmployeeRecipient) {
                EmployeeRecipient employeeRecipient = (EmployeeRecipient) item;
                if(selectedEmployeeIds.contains(employeeRecipient.getId())) {
                    employeeRecipient.setSelected(true);
                } else {
                    employeeRecipient.setSelected(false);
                }
            } else if(item instanceof RecipientGroup) {
                RecipientGroup recipientGroup = (RecipientGroup) item;
                if(selectedGroupIds.contains(recipientGroup.getId())) {
                    recipientGroup.setSelected(true);
                } else {
                    recipientGroup.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getSelectedEmployeeIds() {
        return selectedEmployeeIds;
    }

    /**
     * Sorts the caller's list in place and changes each Employee. Named employees get their
     * display name in firstname and a null lastname; unnamed ones get their email, or else their
     * formatted phone, as firstname. A blank title is then filled with the email, or else the
     * phone, when it differs from the name. For example, with no name, an email and a phone,
     * firstname becomes the email and the title becomes the phone. The returned list holds the
     * same objects in sorted order.
     */
    public static List<Employee> sortEmployees(Context context, @NonNull List<Employee> employees) {
        List<Employee> sortedEmployees = new ArrayList<>();

        Collections.sort(employees,
                EmployeeComparators.getEmployeeComparator(
                        HelpfulApplication.getCurrentUser(context)));

        for (Employee employee : employees) {
            String email = employee.getEmail();
            String phone = StringUtils.formatPhoneIfValid(employee.getPhone());

            if(ContactUtils.hasNoName(employee)) {
                // If there is email address use it otherwise use phone
                if(StringUtils.isNotBlank(email)) {
                    employee.setFirstname(email);
                } else if(StringUtils.isNotBlank(phone)) {
                    employee.setFirstname(StringUtils.formatPhoneIfValid(employee.getPhone()));
                }
            } else {
                employee.setFirstname(ContactUtils.getDisplayName(employee));
                employee.setLastname(null);
            }

            if(StringUtils.isNullOrBlank(employee.getTitle())) {
                String name = employee.getFirstname();
                if(StringUtils.isNotBlank(email) && !name.equals(email)) {
                    employee.setTitle(email);
                } else if(StringUtils.isNotBlank(phone) && !name.equals(phone) && !name.equals(email)) {
                    employee.setTitle(phone);
                }
            }

            sortedEmployees.add(employee);
        }

        return sortedEmployees;
    }

    /**
     * Each employee's position is its index, so the input order becomes the tie-break order of the
     * comparator.
     */
    private static List<RecipientItem> wrapEmployees(@NonNull Context context, @NonNull List<Employee> employees) {
        List<RecipientItem> recipients = new ArrayList<>();
        for (Employee employee : employees) {
            recipients.add(new EmployeeRecipient(employee, recipients.size()));
        }
        return recipients;
    }

    /**
     * Buckets are handled first, in their given order. A one-on-one bucket becomes an
     * EmployeeRecipient when an employee is found under the bucket id, and a group bucket becomes
     * a RecipientGroup; null and other buckets are skipped. Employees whose id was not already
     * added through a one-on-one bucket follow. For example, buckets [one-on-one e1, group g] with
     * employees [e1, e2] give e1 at 0, g at 1 and e2 at 2.
     */
    private static List<RecipientItem> buildRecipients(
            @NonNull Context context,
            @NonNull List<Bucket> buckets,
            @NonNull List<Employee> employees) {

        Set<String> addedIds = new HashSet<>();
        List<RecipientItem> recipients = new ArrayList<>();

        for (Bucket bucket : buckets) {
            if(bucket != null && bucket.isOneOnOne()) {
                Employee employee = HelpfulApplication.getEmployee(bucket.getId());
                if(employee != null) {
                    recipients.add(new EmployeeRecipient(employee, recipients.size()));
                    // The bucket id is the key used both to find the employee and, below, to skip
                    // that employee so it is not listed twice.
                    addedIds.add(bucket.getId());
                }
            } else if(bucket != null && bucket.isGroup()) {
                recipients.add(new RecipientGroup(bucket, recipients.size()));
            }
        }

        for (Employee employee : employees) {
            if(!addedIds.contains(employee.getId())) {
                recipients.add(new EmployeeRecipient(employee, recipients.size()));
            }
        }
        return recipients;
    }

    /**
     * The event carries the item id in getName, the new selected state in getFirst, and whether it
     * is a group in isSecond. Selecting an employee adds it and clears the groups, while
     * deselecting removes only that id. Deselecting a group clears all groups and leaves the
     * employees.
     */
    public void onRecipientSelected(RecipientSelectedEvent event) {
        Logger.info("Recipient selected event: {}", event);
        if(event.isNotSecond()) {
            // Employee item
            String employeeId = event.getName();
            if(event.getFirst()) {
                addSelectedEmployee(employeeId);
            } else {
                selectedEmployeeIds.remove(employeeId);
            }
        } else if(event.isSecond()) {
            if(event.getFirst()) {
                selectGroup(event.getName());
            } else {
                selectGroup((String) null);
            }
        }

        updateSelectionStates();
        applyFilter();
    }

    public void addSelectedEmployee(String employeeId) {
        setSelectedEmployeeIds(Collections.singleton(employeeId));
    }

    /**
     * Adds to the current employee set rather than replacing it: with {a} selected, passing [b]
     * gives {a, b}.
     */
    public void setSelectedEmployeeIds(Collection<String> employeeIds) {
        selectedGroupIds.clear();// Only employee or a group can be selected
        selectedEmployeeIds.addAll(employeeIds);
        updateSelectionStates();
        applyFilter();
    }

    public Set<String> getSelectedGroupIds() {
        return selectedGroupIds;
    }

    /**
     * A null or blank id clears the group selection only; a real id replaces every employee
     * selection with that one group.
     */
    private void selectGroup(@Nullable String groupId) {
        selectedGroupIds.clear();// Only a single group can be selected
        if(StringUtils.isNotBlank(groupId)) {
            selectedEmployeeIds.clear();// A group can't be selected with employees
            selectedGroupIds.add(groupId);
        }
        updateSelectionStates();
        applyFilter();
    }

    public void setRecipients(List<Employee> employees, List<Bucket> buckets) {
        List<RecipientItem> list;
        // Without buckets, the employees are listed as given; with buckets, they are merged as
        // described in buildRecipients.
        if(buckets != null) {
            list = buildRecipients(context, buckets, employees);
        } else {
            list = wrapEmployees(context, employees);
        }

        setAllItems(list);
    }
}
