/*
 * Backs a RecyclerView with sticky section headers that lists people to add to a group, split into
 * a helpful-user section and an invite section. loadRecipients, addEmployees and addEmployee fill
 * the master lists helpfulUsers and inviteUsers. Selection is kept as ids, in selectedIds for
 * employees and pendingIds for an email chosen through selectEmail, and updateSelection copies it
 * onto each item before rebuildItems turns the unselected items into the flat items list that the
 * RecyclerView reads. Without a filter that list is built at once, with DividerItem placeholders
 * for the find-users row and the section gaps; with a filter, matching runs off the main thread
 * and is applied when it completes. Each completed rebuild ends with notifyDataSetChanged and a
 * RecipientsUpdatedEvent on the app's EventBus.
 */
package com.lorrera.app.video.recipient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.FindUsersEvent;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.events.RecipientsUpdatedEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.EmployeeComparators;
import com.lorrera.app.utils.SearchUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontTextView;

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

public class AddGroupMembersAdapter
    extends Adapter<ViewHolder>
    implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<ViewHolder> {

    /**
     * Used to inflate row and header layouts, read header strings and look up the current user for
     * sorting.
     */
    @NonNull
    private final Context context;

    /**
     * Rows as the RecyclerView sees them, rebuilt by rebuildItems from DividerItem placeholders
     * and unselected RecipientItems; view type, item id and item count are all read from here.
     */
    @NonNull
    private final List<Object> items;

    /**
     * This list and filteredInviteUsers are scratch lists for the filtered build, cleared and
     * refilled on the main thread when that build completes or fails.
     */
    @NonNull
    private final List<RecipientItem> filteredHelpfulUsers;

    @NonNull
    private final List<RecipientItem> filteredInviteUsers;

    /**
     * Master lists of all recipients: an EmployeeRecipient whose employee is a helpful user goes
     * here, and groups and other employees go to inviteUsers. rebuildItems sorts both lists in
     * place by position.
     */
    @NonNull
    private final List<RecipientItem> helpfulUsers;

    @NonNull
    private final List<RecipientItem> inviteUsers;

    /**
     * Ids of selected employees, kept in the order they were selected (LinkedHashSet); selected
     * items get no row.
     */
    @NonNull
    private final Set<String> selectedIds;

    /**
     * Filled only by selectEmail. While it is non-empty a filtered build lists nothing, and
     * updateSelection marks a group selected when the group's id is in it.
     */
    @NonNull
    private final Set<String> pendingIds;

    private Comparator<RecipientItem> comparator;
    /**
     * Filtering in rebuildItems runs on the shared computation scheduler, and its results are
     * applied on the main thread.
     */
    private Scheduler scheduler = Schedulers.computation();

    private String filter;

    /**
     * The filtered build in flight, or null; the next rebuildItems call cancels it.
     */
    private Subscription filterSubscription;

    /**
     * setHasStableIds(true) makes RecyclerView use getItemId(int) to match rows across
     * notifyDataSetChanged. items stays empty until a load or add call triggers a rebuild.
     */
    public AddGroupMembersAdapter(@NonNull Context context) {
        setHasStableIds(true);
        this.context = context;
        this.items = new ArrayList<>();
        this.filteredHelpfulUsers = new ArrayList<>();
        this.filteredInviteUsers = new ArrayList<>();
        this.helpfulUsers = new ArrayList<>();
        this.inviteUsers = new ArrayList<>();
        selectedIds = new LinkedHashSet<>();
        pendingIds = new LinkedHashSet<>();
    }

    /**
     * Returns a fresh list with helpful users first and invite users second, but holding the same
     * item objects, so changing an item's selection changes the adapter's state.
     */
    @NonNull
    public List<RecipientItem> getRecipients() {
        List<RecipientItem> recipients = new ArrayList<>();
        recipients.addAll(helpfulUsers);
        recipients.addAll(inviteUsers);
        return recipients;
    }

    // View type of the item at the given position
    @Override
    public int getItemViewType(int position) {
        // Example: filtered with 2 helpful and 3 invite matches, positions 0–1 are
        // HELPFUL_USER_ITEM and 2–4 are INVITE_USER_ITEM. Unfiltered, 0 is FIND_USERS, and the
        // dividers (1 and the one after the listed helpful users) are EMPTY_ITEM.
        Object item = items.get(position);
        // Position 0 is checked first because, unfiltered, it holds a DividerItem that would
        // otherwise be EMPTY_ITEM. Anything that is neither a divider nor a helpful-user
        // EmployeeRecipient, such as a RecipientGroup, falls through to INVITE_USER_ITEM.
        return !isFilterActive() && position == 0 ? ItemType.FIND_USERS.ordinal() : item instanceof DividerItem ?
                ItemType.EMPTY_ITEM.ordinal() :
                item instanceof EmployeeRecipient && ((EmployeeRecipient) item).getEmployee().isHelpfulUser() ? ItemType.HELPFUL_USER_ITEM.ordinal() : ItemType.INVITE_USER_ITEM.ordinal();
    }

    // Creates the view holder for the given view type
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Both placeholder types share PlaceholderViewHolder and differ only in layout; the
        // find-users click listener is attached in onBindViewHolder.
        if (ItemType.FIND_USERS.ordinal() == viewType) {
            View view = inflater.inflate(R.layout.find_users_layout, parent, false);
            viewHolder = new PlaceholderViewHolder(view);
        } else if (ItemType.EMPTY_ITEM.ordinal() == viewType) {
            View view = inflater.inflate(R.layout.invite_list_empty_layout, parent, false);
            viewHolder = new PlaceholderViewHolder(view);
        } else {
            // Helpful and invite rows use different layouts but the same holder class, which is
            // told the view type.
            View view = inflater.inflate(ItemType.HELPFUL_USER_ITEM.ordinal() == viewType ?
                    R.layout.send_to_video_recipient_list_item :
                    R.layout.nonhelpful_contact_list_item, parent, false);
            viewHolder = new VideoRecipientViewHolder(view, viewType);
        }
        return viewHolder;
    }

    // Binds the item at the given position
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Only rows typed as recipients are cast, because onCreateViewHolder(ViewGroup, int)
        // creates a VideoRecipientViewHolder only for those types.
        if (getItemViewType(position) != ItemType.EMPTY_ITEM.ordinal() && getItemViewType(position) != ItemType.FIND_USERS.ordinal()) {

            final VideoRecipientViewHolder recipientHolder = (VideoRecipientViewHolder) holder;

            Object item = getItem(position);
            // bind runs before the lines below, so their text size and visibility, and for
            // employees the name and title text, override whatever bind set.
            recipientHolder.bind(item);

            // Helpful users show only the name, at 16sp, with the title hidden.
            if (item instanceof EmployeeRecipient && ((EmployeeRecipient) item).getEmployee().isHelpfulUser()) {
                recipientHolder.recipientTitle.setVisibility(View.GONE);
                recipientHolder.recipientName.setTextSize(16.0f);
            } else {

                if (item instanceof EmployeeRecipient) {
                    Employee employee = ((EmployeeRecipient) item).getEmployee();
                    recipientHolder.recipientName.setText(employee.getFullNameEmailOrPhone());
                    // The email goes under the name only when the shown name is not already the
                    // email; when getFullNameEmailOrPhone() equals getEmail(), the title is set
                    // empty and hidden below.
                    if (!employee.getFullNameEmailOrPhone().equals(employee.getEmail())) {
                        recipientHolder.recipientTitle.setText(employee.getEmail());
                    } else {
                        recipientHolder.recipientTitle.setText("");
                    }
                }

                recipientHolder.recipientName.setTextSize(14.0f);
                // Visibility is set both ways because holders are recycled. A group row keeps the
                // title text that bind gave it and shows the title only if that text is non-empty.
                if (recipientHolder.recipientTitle.getText().toString().length() > 0) {
                    recipientHolder.recipientTitle.setVisibility(View.VISIBLE);
                } else {
                    recipientHolder.recipientTitle.setVisibility(View.GONE);
                }
            }

            // No row in this adapter shows the checkbox; selected recipients are removed from the
            // list instead.
            recipientHolder.recipientCheckbox.setVisibility(View.GONE);

        } else if (getItemViewType(position) == ItemType.FIND_USERS.ordinal()) {
            // The listener is reattached on each bind of the find-users row and only posts
            // FindUsersEvent, leaving the handling to bus subscribers.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getInstance().post(new FindUsersEvent());
                }
            });
        }
    }

    private Object getItem(int position) {
        return items.get(position);
    }

    // Stable id of the item at the given position
    @Override
    public long getItemId(int position) {
        // Dividers are tested before RecipientItem because DividerItem is a RecipientItem whose
        // getId() returns null. For example, the divider at position 1 gets id 1, and a recipient
        // gets the hashCode of its id string.
        long id = Integer.MIN_VALUE;
        getItemViewType(position);
        Object item = getItem(position);
        if (item instanceof DividerItem) {
            id = position;
        } else if (item instanceof RecipientItem) {
            id = ((RecipientItem) item).getId().hashCode();
        }
        return id;
    }

    // Number of items
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces both master lists with the given recipients, using the same helpful test as
     * getItemViewType(int). updateSelection must run before rebuildItems, because the rebuild
     * skips items by their isSelected flag, and the new items' flags must first match selectedIds
     * and pendingIds.
     */
    private void partitionRecipients(@NonNull List<RecipientItem> recipients) {
        inviteUsers.clear();
        helpfulUsers.clear();

        final List<RecipientItem> helpfulUsers = new ArrayList<>();
        final List<RecipientItem> inviteUsers = new ArrayList<>();

        for (RecipientItem recipientItem : recipients) {
            if (recipientItem instanceof EmployeeRecipient && ((EmployeeRecipient) recipientItem).getEmployee().isHelpfulUser()) {
                helpfulUsers.add(recipientItem);
            } else {
                inviteUsers.add(recipientItem);
            }
        }

        this.helpfulUsers.addAll(helpfulUsers);
        this.inviteUsers.addAll(inviteUsers);

        updateSelection();
        rebuildItems();
    }

    /**
     * Appends employees without replacing the loaded ones, then rebuilds. Email is the only
     * duplicate key, checked against loaded employees and against earlier entries in the same
     * call, so of two entries with equal emails, or both with no email, only the first is added.
     * Each new item comes from buildRecipients with no buckets and so has position 0; in an
     * unfiltered rebuild the stable sort puts it after any loaded position-0 item and before
     * position 1.
     */
    public void addEmployees(List<Employee> employees) {

        List<Employee> existingEmployees = getEmployees();
        Set<String> existingEmployeesEmails = new HashSet<>();
        for (Employee existingEmployee : existingEmployees) {
            existingEmployeesEmails.add(existingEmployee.getEmail());
        }

        for (Employee employee : employees) {
            RecipientItem recipientItem = buildRecipients(context, new ArrayList<Bucket>(), Arrays.asList(employee)).get(0);
            if (!existingEmployeesEmails.contains(employee.getEmail())) {
                if (employee.isHelpfulUser()) {
                    helpfulUsers.add(recipientItem);
                } else {
                    inviteUsers.add(recipientItem);
                }
                existingEmployeesEmails.add(employee.getEmail());
            }
        }

        rebuildItems();
    }

    /**
     * Adds one employee as an already selected recipient and records its id in selectedIds, with
     * no duplicate check and no rebuild. The caller must trigger rebuildItems for the rows to
     * change, and even then the item stays hidden because it is selected. With no buckets and one
     * employee, buildRecipients returns exactly one EmployeeRecipient, so the returned item is not
     * null.
     */
    public RecipientItem addEmployee(Employee employee) {
        List<RecipientItem> recipientItems = buildRecipients(context, new ArrayList<Bucket>(), Arrays.asList(employee));
        RecipientItem recipientItem = null;
        for (RecipientItem item : recipientItems) {
            recipientItem = item;
            item.setSelected(true);
            selectedIds.add(item.getId());

            if (item instanceof EmployeeRecipient) {
                if (((EmployeeRecipient) item).getEmployee().isHelpfulUser()) {
                    helpfulUsers.add(recipientItem);
                } else {
                    inviteUsers.add(recipientItem);
                }
            }
        }

        return recipientItem;
    }

    /**
     * Rebuilds items from the master lists and the current filter, then notifies the RecyclerView
     * and posts RecipientsUpdatedEvent. Unfiltered, this happens before the method returns;
     * filtered, it happens only once the background match completes.
     */
    public void rebuildItems() {

        // Positions come from buildRecipients or wrapEmployees, so sorting by them restores load
        // order; for example, items at positions 3, 1 and 2 sort to 1, 2, 3.
        if (comparator == null) {
            comparator = new Comparator<RecipientItem>() {

                @Override
                public int compare(RecipientItem item1, RecipientItem item2) {
                    return compareRecipients(item1, item2);
                }

                public int compareRecipients(RecipientItem item1, RecipientItem item2) {
                    return item1.getPosition() < item2.getPosition() ? -1 : (item1.getPosition() == item2.getPosition() ? 0 : 1);
                }
            };
        }

        // Filtered builds are asynchronous and each one replaces items when it completes; a new
        // call cancels any filtered build still running, so only the latest call is shown.
        if (filterSubscription != null) {
            filterSubscription.unsubscribe();
            filterSubscription = null;
        }
        if (isFilterActive()) {
            // The recipient list and the query are captured now, so a later setFilter does not
            // change this build. The items themselves are shared, and their selection is read
            // again on the main thread in onPairLoaded.
            final List<RecipientItem> recipients = getRecipients();
            final String query = filter;
            // defer runs the matching at subscription time, which subscribeOn moves onto scheduler
            // and off the calling thread.
            filterSubscription = Observable.defer(new Func0<Observable<Pair<List<EmployeeRecipient>, List<RecipientGroup>>>>() {
                @Override
                public Observable<Pair<List<EmployeeRecipient>, List<RecipientGroup>>> call() {
                    List<EmployeeRecipient> employees = new ArrayList<>();
                    List<RecipientGroup> groups = new ArrayList<>();
                    // Employees are matched on their Employee and groups on their source record;
                    // items of any other type are dropped.
                    for (Object item : recipients) {
                        if (item instanceof EmployeeRecipient) {
                            if (SearchUtils.matchesEmployee(((EmployeeRecipient) item).getEmployee(), query)) {
                                employees.add((EmployeeRecipient) item);
                            }
                        } else if (item instanceof RecipientGroup) {
                            RecipientGroup recipientGroup = (RecipientGroup) item;
                            if (SearchUtils.matchesItem(recipientGroup.getSourceRecord(), query)) {
                                groups.add(recipientGroup);
                            }
                        }
                    }

                    final User user = HelpfulApplication.getCurrentUser(context);
                    // Matches are ordered by the current user's employee comparator rather than by
                    // position as in the unfiltered list; groups keep master-list order.
                    Collections.sort(employees, new Comparator<Object>() {
                        @Override
                        public int compare(Object o, Object o2) {
                            Employee employee1 = ((EmployeeRecipient) o).getEmployee();
                            Employee employee2 = ((EmployeeRecipient) o2).getEmployee();
                            return EmployeeComparators.getEmployeeComparator(user).compare(employee1, employee2);
                        }
                    });

                    return Observable.just(new Pair<>(employees, groups));
                }
            })
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingSubscriber<Pair<List<EmployeeRecipient>, List<RecipientGroup>>>(this) {

                        @Override
                        public void onNext(Pair<List<EmployeeRecipient>, List<RecipientGroup>> listPair) {
                            onPairLoaded(listPair);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            Logger.warn("Failed to add filter");
                            unsubscribe();
                            // On failure the list is emptied rather than left showing rows from an
                            // earlier build.
                            filteredHelpfulUsers.clear();
                            filteredInviteUsers.clear();
                            items.clear();
                            AddGroupMembersAdapter.this.notifyDataSetChanged();
                            EventBus.getInstance().post(new RecipientsUpdatedEvent());
                        }

                        public void onPairLoaded(Pair<List<EmployeeRecipient>, List<RecipientGroup>> listPair) {
                            super.onNext(listPair);
                            unsubscribe();
                            filteredHelpfulUsers.clear();
                            filteredInviteUsers.clear();
                            items.clear();

                            // A pending email hides every match, and selected employees hide only
                            // the groups. For example, with selectedIds {e1} and no pending email,
                            // the unselected matching employees are listed and no groups are; with
                            // both sets empty, groups follow the employees in the invite part.
                            boolean isPendingSelection = pendingIds.size() > 0;
                            boolean isSelectionActive = selectedIds.size() > 0;

                            if (!isPendingSelection) {
                                for (RecipientItem employeeRecipient : listPair.first) {
                                    if (!employeeRecipient.isSelected() && !(employeeRecipient instanceof DividerItem)) {
                                        if (employeeRecipient instanceof EmployeeRecipient && ((EmployeeRecipient) employeeRecipient).getEmployee().isHelpfulUser()) {
                                            filteredHelpfulUsers.add(employeeRecipient);
                                        } else {
                                            filteredInviteUsers.add(employeeRecipient);
                                        }
                                    }
                                }

                                if (!isSelectionActive) {
                                    for (RecipientItem recipientItem : listPair.second) {
                                        if (!recipientItem.isSelected() && !(recipientItem instanceof DividerItem)) {
                                            if (recipientItem instanceof EmployeeRecipient && ((EmployeeRecipient) recipientItem).getEmployee().isHelpfulUser()) {
                                                filteredHelpfulUsers.add(recipientItem);
                                            } else {
                                                filteredInviteUsers.add(recipientItem);
                                            }
                                        }
                                    }
                                }
                            }

                            // Filtered rows have no dividers or find-users row, so
                            // getItemViewType(int) yields only the two recipient types and
                            // getHeaderId(int) returns -1 throughout.
                            items.addAll(filteredHelpfulUsers);
                            items.addAll(filteredInviteUsers);
                            AddGroupMembersAdapter.this.notifyDataSetChanged();
                            EventBus.getInstance().post(new RecipientsUpdatedEvent());
                        }
                    });
        } else {

            // Example: 2 helpful users with one selected and 3 invite users give D, D, H, D, I, I,
            // I. Position 0 is find-users, positions 1 and 3 are empty rows, position 2 is the
            // helpful user and positions 4 to 6 are invite users.
            items.clear();
            Collections.sort(helpfulUsers, comparator);
            Collections.sort(inviteUsers, comparator);
            // These two fill positions 0 and 1, which getItemViewType(int) reports as FIND_USERS and
            // EMPTY_ITEM when unfiltered.
            items.add(new DividerItem());
            items.add(new DividerItem());
            for (RecipientItem recipientItem : helpfulUsers) {
                // Selected recipients get no row.
                if (!recipientItem.isSelected()) {
                    items.add(recipientItem);
                }
            }
            // This divider is added even when no helpful user is listed. countListedHelpfulUsers()
            // must count the same rows as this loop for getHeaderId(int) to line up with it.
            items.add(new DividerItem());
            for (RecipientItem recipientItem : inviteUsers) {
                if (!recipientItem.isSelected()) {
                    items.add(recipientItem);
                }
            }

            notifyDataSetChanged();
            EventBus.getInstance().post(new RecipientsUpdatedEvent());
        }
    }

    private boolean isFilterActive() {
        return StringUtils.isNotBlank(filter);
    }

    /**
     * The rebuild follows at once because view types and header ids read the filter live, while
     * items would otherwise still reflect the old layout.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        rebuildItems();
    }

    /**
     * Copies selection onto items: an employee is selected exactly when its id is in selectedIds,
     * and a group exactly when its id is in pendingIds; other item types are left as they are.
     * Must run before rebuildItems, which filters on these flags.
     */
    private void updateSelection() {
        for (Object object : getRecipients()) {
            if (object instanceof EmployeeRecipient) {
                EmployeeRecipient employeeRecipient = ((EmployeeRecipient) object);
                if (selectedIds.contains(employeeRecipient.getId())) {
                    employeeRecipient.setSelected(true);
                } else {
                    employeeRecipient.setSelected(false);
                }
            } else if (object instanceof RecipientGroup) {
                RecipientGroup group = ((RecipientGroup) object);
                if (pendingIds.contains(group.getId())) {
                    group.setSelected(true);
                } else {
                    group.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns the live set, so changes made through it take effect only at the next
     * updateSelection and rebuildItems.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Ordinals serve as view types, so getItemViewType(int) and onCreateViewHolder(ViewGroup, int)
     * depend on this order.
     */
    enum ItemType {
        EMPTY_ITEM,
        HELPFUL_USER_ITEM,
        INVITE_USER_ITEM,
        FIND_USERS
    }

    /**
     * Holds the find-users row and the empty divider rows, which have no data to bind.
     */
    class PlaceholderViewHolder extends ViewHolder {

        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Placeholder row that implements RecipientItem so it can sit in items. It is never selected,
     * ignores setSelected, has position 0 and a null id, which is why getItemId(int) tests for it
     * first.
     */
    class DividerItem implements RecipientItem {

        @Override
        public int getPosition() {
            return 0;
        }

        @Override
        public boolean isSelected() {
            return false;
        }

        @Override
        public void setSelected(boolean selected) {

        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return null;
        }
    }

    /**
     * Sorts the given list in place with the current user's employee comparator, rewrites each
     * employee's name and title for display, and returns a new list of the same objects in that
     * order. When ContactUtils.hasNoName is true, the first name becomes the non-blank email, or
     * else the formatted phone; otherwise it becomes ContactUtils.getDisplayName and the last name
     * is cleared. A blank title becomes the email if that differs from the first name, or else the
     * formatted phone if that differs from both. For example, a named employee with email E gets
     * title E, while one that has no name but has email E gets first name E and no title.
     */
    public static List<Employee> prepareEmployees(Context context, @NonNull List<Employee> employees) {

        List<Employee> adjustedEmployees = new ArrayList<>();

        final User user = HelpfulApplication.getCurrentUser(context);
        Collections.sort(employees, EmployeeComparators.getEmployeeComparator(user));

        for (Employee employee : employees) {

            String otherName = employee.getEmail();
            String formattedPhone = StringUtils.formatPhoneIfValid(employee.getPhone());

            if (ContactUtils.hasNoName(employee)) {
                if (StringUtils.isNotBlank(otherName)) {
                    employee.setFirstname(employee.getEmail());
                } else if (StringUtils.isNotBlank(formattedPhone)) {
                    employee.setFirstname(StringUtils.formatPhoneIfValid(employee.getPhone()));
                }
            } else {
                employee.setFirstname(ContactUtils.getDisplayName(employee));
                employee.setLastname(null);
            }

            if (StringUtils.isNullOrBlank(employee.getTitle())) {
                String displayName = employee.getFirstname();
                if (StringUtils.isNotBlank(otherName) && !displayName.equals(otherName)) {
                    employee.setTitle(otherName);
                } else if (StringUtils.isNotBlank(formattedPhone) && !displayName.equals(formattedPhone) && !displayName.equals(otherName)) {
                    employee.setTitle(formattedPhone);
                }
            }

            adjustedEmployees.add(employee);
        }

        return adjustedEmployees;
    }

    /**
     * Wraps each employee in list order, so positions run 0, 1, 2 and so on; loadRecipients uses
     * this when it gets no buckets.
     */
    private static List<RecipientItem> wrapEmployees(@NonNull Context context, @NonNull List<Employee> allEmployees) {
        List<RecipientItem> items = new ArrayList<>();
        for (Employee employee : allEmployees) {
            items.add(new EmployeeRecipient(employee, items.size()));
        }
        return items;
    }

    /**
     * Buckets come first, in order: a one-on-one bucket becomes the EmployeeRecipient found under
     * its id, and a group bucket becomes a RecipientGroup. Null buckets, and one-on-one buckets
     * with no employee found, are skipped. Positions are the running list size, so they have no
     * gaps; for example, buckets [one-on-one e1, group g] and employees [e1, e2] give e1 at 0, g
     * at 1 and e2 at 2.
     */
    private static List<RecipientItem> buildRecipients(@NonNull Context context, @NonNull List<Bucket> allBuckets, @NonNull List<Employee> allEmployees) {
        Set<String> usedEmployeeIds = new HashSet<>();

        List<RecipientItem> items = new ArrayList<>();
        for (Bucket bucket : allBuckets) {
            if (bucket != null && bucket.isOneOnOne()) {
                Employee employee = HelpfulApplication.getEmployee(bucket.getId());
                if (employee != null) {
                    items.add(new EmployeeRecipient(employee, items.size()));
                    // The bucket id is recorded because the employee was looked up by it, and the
                    // loop below compares it with employee ids so the same employee is not added
                    // twice.
                    usedEmployeeIds.add(bucket.getId());
                }
            } else if (bucket != null && bucket.isGroup()) {
                items.add(new RecipientGroup(bucket, items.size()));
            }
        }

        for (Employee employee : allEmployees) {
            if (!usedEmployeeIds.contains(employee.getId())) {
                items.add(new EmployeeRecipient(employee, items.size()));
            }
        }
        return items;
    }

    /**
     * When isNotSecond(), getFirst() true adds the named id through selectRecipient, which also
     * clears pendingIds, and false removes the id from selectedIds. When isSecond(), getFirst()
     * true makes the name the pending email and false clears it. Selection flags and rows are then
     * refreshed.
     */
    public void onRecipientSelected(RecipientSelectedEvent event) {
        Logger.info("Recipient selected event: {}", event);
        if (event.isNotSecond()) {
            String selectedId = event.getName();
            if (event.getFirst()) {
                selectRecipient(selectedId);
            } else {
                selectedIds.remove(selectedId);
            }
        } else if (event.isSecond()) {
            if (event.getFirst()) {
                selectEmail(event.getName());
            } else {
                selectEmail((String) null);
            }
        }

        updateSelection();
        rebuildItems();
    }

    public void selectRecipient(String selectedId) {
        setSelectedIds(Collections.singleton(selectedId));
    }

    /**
     * Adds the ids to the current selection rather than replacing it, so {a} plus [b] gives {a,
     * b}. Any pending email is dropped, so employee selection and a pending email do not stand
     * together after this call.
     */
    public void setSelectedIds(Collection<String> selectedIds) {
        pendingIds.clear();
        this.selectedIds.addAll(selectedIds);
        updateSelection();
        rebuildItems();
    }

    /**
     * Returns the live set, as getSelectedIds() does.
     */
    public Set<String> getPendingIds() {
        return pendingIds;
    }

    /**
     * A non-blank email replaces all employee selections and becomes the only pending id. Null or
     * blank only clears the pending id and leaves selectedIds unchanged.
     */
    private void selectEmail(@Nullable String email) {
        pendingIds.clear();
        if (StringUtils.isNotBlank(email)) {
            selectedIds.clear();
            pendingIds.add(email);
        }

        updateSelection();
        rebuildItems();
    }

    /**
     * Every employee in the master lists, selected or not, with helpful users first and groups
     * skipped; addEmployees uses this for its email check.
     */
    public List<Employee> getEmployees() {
        List<Employee> employees = new ArrayList<>();
        for (RecipientItem recipientItem : getRecipients()) {
            if (recipientItem instanceof EmployeeRecipient) {
                employees.add(((EmployeeRecipient) recipientItem).getEmployee());
            }
        }

        return employees;
    }

    /**
     * Replaces all recipients. Non-null buckets go through buildRecipients together with the
     * employees; otherwise the employees are wrapped alone. Selection ids are kept and reapplied
     * to the new items.
     */
    public void loadRecipients(List<Employee> employees, List<Bucket> buckets) {
        List<RecipientItem> recipients = buckets != null ? buildRecipients(context, buckets, employees) : wrapEmployees(context, employees);
        partitionRecipients(recipients);
    }

    // Header id of the given position; -1 means no header
    @Override
    public long getHeaderId(int position) {
        // Filtered rows have no header. Unfiltered, position 0 has none; with 3 listed helpful
        // users, positions 1–4 get id 1 and position 5 onward gets id 2; with none, position 1
        // onward gets id 2.
        long id = -1;
        if (!isFilterActive()) {
            int listedHelpfulUsers = countListedHelpfulUsers();
            // The +2 counts the two leading dividers, so lastHelpfulUser is the position of the
            // divider after the helpful rows. With none listed, 1 is used instead, so the empty
            // row at position 1 already gets the invite header.
            int lastHelpfulUser = listedHelpfulUsers > 0 ? listedHelpfulUsers + 2 : 1;

            if (position == 0) {
                //Do nothing, no header
            } else if (position < lastHelpfulUser) {
                id = 1;
            } else {
                id = 2;
            }
        }

        return id;
    }

    /**
     * Counts the helpful users that rebuildItems lists, using the same isSelected test, so header
     * ids match the rows as long as no flag has changed since the last rebuild.
     */
    private int countListedHelpfulUsers() {
        int count = 0;
        for (RecipientItem recipientItem : helpfulUsers) {
            if (!recipientItem.isSelected()) {
                count++;
            }
        }
        return count;
    }

    // Creates the section header view holder
    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        // Both sections share one header layout; onBindHeaderViewHolder fills in its text.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.invite_list_item_header, parent, false);
        return new AddGroupHeaderViewHolder(view);
    }

    // Binds the section header shown above the given position
    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        // Positions in the helpful section get the helpful title, and the rest get the invite
        // title.
        if (getHeaderId(position) == 1) {
            ((AddGroupHeaderViewHolder) holder).bind(context.getString(R.string.helpful_people_title), context.getString(R.string.helpful_people_biline));
        } else {
            ((AddGroupHeaderViewHolder) holder).bind(context.getString(R.string.invite_people_title), context.getString(R.string.invite_people_biline));
        }
    }

    class AddGroupHeaderViewHolder extends ViewHolder {

        @BindView(R.id.title)
        CustomFontTextView title;

        @BindView(R.id.biline)
        CustomFontTextView bilineTextView;

        AddGroupHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(String titleText, String bilineText) {
            title.setText(titleText);
            bilineTextView.setText(bilineText);
        }
    }

}
