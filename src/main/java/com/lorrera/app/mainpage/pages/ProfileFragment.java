/*
 * Shows one employee's profile as a RecyclerView list: an avatar, a header with name, title and
 * edit button, one row per filled-in attribute, and an empty row at the end. The employee id comes
 * from the arguments that newInstance sets. loadEmployee returns whatever is already in memory for
 * immediate display. For the signed-in user it also subscribes to a cached network fetch that
 * redraws the list when data arrives. Every showEmployee call builds a new ProfileAdapter,
 * subscriptions are added in onResume and loadEmployee and cleared in onPause, and the view
 * bindings are released in onDestroyView.
 */
package com.lorrera.app.mainpage.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.BaseFragment;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.avatar.Avatar;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.RefreshEvent;
import com.lorrera.app.events.ReloadEvent;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.settings.AccountActivity;
import com.lorrera.app.utils.CircleTransform;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DateTimeUtils;
import com.lorrera.app.utils.MiscUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.AvatarFactory;
import com.lorrera.app.views.ConnectorTopToolbar;
import com.lorrera.app.views.CustomFontTextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class ProfileFragment extends BaseFragment {

    /**
     * Argument key for the employee id string, read back in loadEmployee.
     */
    public static final String EXTRA_EMPLOYEE = "EMPLOYEE";
    /**
     * These labels are also map keys. ProfileAttributeViewHolder matches them, ignoring case, to
     * make the email and phone rows tappable.
     */
    public static final String EMAIL_LABEL = "Email";
    public static final String PHONE_LABEL ="Phone";

    @BindView(R.id.profile_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.top_toolbar)
    ConnectorTopToolbar topToolbar;

    private Unbinder unbinder;

    /**
     * Created in onCreateView. It holds the user fetch and event bus subscriptions until onPause
     * clears them.
     */
    private CompositeSubscription subscriptions;

    /**
     * Replaced on every showEmployee call.
     */
    private ProfileAdapter adapter;

    public ProfileFragment() {
        visible = false;
    }

    public static ProfileFragment newInstance(String employeeId) {
        Bundle args = new Bundle();
        // Putting the id in the arguments bundle lets it survive the fragment being re-created.
        args.putString(EXTRA_EMPLOYEE, employeeId);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.employee_profile_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        subscriptions = new CompositeSubscription();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.topToolbar.setTitle("Profile");

        // The toolbar is shown only when MainActivity hosts the fragment. Any other host hides it.
        if (!(getActivity() instanceof MainActivity)) {
            this.topToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Load the employee, and return the employee which is already loaded
     * for instant display.
     */
    @Nullable
    private Employee loadEmployee() {
        // Expects arguments set as newInstance does, with the id under EXTRA_EMPLOYEE.
        Bundle args = getArguments();
        String employeeId = args.getString(EXTRA_EMPLOYEE);
        Employee employee = null;

        // if this is the logged in user and the user object has been loaded
        if (PreferenceUtils.getCurrentUserId(getContext()).equals(employeeId)) {
            // Null when the user is not yet loaded. In that case null is returned and the fetch
            // below is the only thing that shows the profile.
            User user = HelpfulApplication.getCurrentUser(getContext());
            if (user != null) {
                employee = Employee.fromUser(user);
            }

            // Wraps the remote user load in SimpleCache under the app's base directory. Every User
            // it emits rebuilds the adapter through showEmployee.
            Observable<User> userFetchObservable = SimpleCache.createCachingObservable(
                    SimpleCache.getBaseDir(getContext()), User.class, RemoteRepository.loadUser(getContext()));

            // refresh the user if necessary
            subscriptions.add(
                    userFetchObservable
                            .subscribeOn(RemoteRepository.networkScheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LoggingSubscriber(this, "Profile fragment fetch user") {
                                @Override
                                public void onNext(Object o) {
                                    // The subscriber is untyped, so each item is cast to User
                                    // here.
                                    handleUser((User) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors are only logged, and whatever is already shown stays
                                    // on screen.
                                    Logger.error("Failed to get user and setup the navigation", e);
                                }

                                public void handleUser(User user) {
                                    showEmployee(Employee.fromUser(user));
                                }
                            }));
        } else {
            // For any other user only the in-memory directory is used, with a placeholder employee
            // from getUnknownEmployee when the id is not found there.
            employee = HelpfulApplication.getEmployee(employeeId);
            if (employee == null) {
                employee = HelpfulApplication.getUnknownEmployee(employeeId);
            }
        }

        return employee;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the profile is reloaded and redrawn, on top of
        // the reload done in onResume.
        if (isVisibleToUser) {
            showEmployee(loadEmployee());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, then listens to the app event bus until onPause clears the
        // subscription.
        showEmployee(loadEmployee());

        Subscription subscription =
                EventBus.getInstance()
                        .getObservable()
                        .subscribe(new LoggingSubscriber(this, "Eventbus"){
                            @Override
                            public void onNext(Object o) {
                                handleEvent((BaseEvent) o);
                            }

                            public void handleEvent(BaseEvent event) {
                                // Passes the event to LoggingSubscriber's own onNext first.
                                super.onNext(event);

                                if (event instanceof RefreshEvent) {
                                    // RefreshEvent scrolls back to the avatar at the top.
                                    recyclerView.smoothScrollToPosition(0);
                                } else if (event instanceof ReloadEvent) {
                                    // The returned employee is not passed to showEmployee here.
                                    // Only the fetch that loadEmployee starts for the signed-in
                                    // user redraws the list.
                                    loadEmployee();
                                }
                            }
                        });

        subscriptions.add(subscription);
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear unsubscribes everything but leaves the CompositeSubscription usable, so onResume
        // can add to it again.
        subscriptions.clear();
    }

    /**
     * Ordinals serve as RecyclerView view type ints, and onCreateViewHolder maps them back with
     * values(). onBindViewHolder also uses the ATTRIBUTE ordinal, 2, as the position of the first
     * attribute row, so AVATAR and HEADER must stay the only two constants before ATTRIBUTE.
     */
    private enum ViewType {
        AVATAR, HEADER, ATTRIBUTE, EMPTY
    }

    /**
     * Create an adapter with our Employee information, and display the attributes
     */
    private void showEmployee(@Nullable Employee employee) {
        if (employee != null) {
            // Both a new adapter and a new layout manager are set on every call, so the list is
            // rebuilt and starts again at the top.
            adapter = new ProfileAdapter(employee);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            // A null employee leaves the current list untouched and is reported to crash reporting
            // and the log.
            com.crash.reporting.CrashReporter.logException(new RuntimeException("updateEmployee given null employee"));
            Logger.formatMessage(this, "updateEmployee given null employee");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the recyclerView and topToolbar fields that were bound in onCreateView.
        unbinder.unbind();
    }

    /**
     * Binds employee data: the avatar, a header with the name and title,
     * the list of attributes and an empty item at the end.
     */
    class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        private final Employee employee;
        /**
         * LinkedHashMap keeps insertion order, which becomes the display order of the attribute
         * rows.
         */
        private Map<String, String> attributes;

        ProfileAdapter(@NonNull Employee employee) {
            this.employee = employee;
            attributes = new LinkedHashMap<>();
            addAttributes(employee);
        }

        /**
         * Ordered list of attributes associated with the employee. Only include attributes
         * which have values so they aren't blank in the display.
         */
        private void addAttributes(@NonNull Employee employee) {
            // Rows come in this order: Email, Phone, Location, Department, Reports to, Start date,
            // Birthday. Blank values are skipped, so later rows move up.
            if (StringUtils.isNotBlank(employee.getEmail())) {
                attributes.put(EMAIL_LABEL, employee.getEmail());
            }

            if (StringUtils.isNotBlank(employee.getPhone())) {
                attributes.put(PHONE_LABEL, employee.getPhone());
            }

            if (StringUtils.isNotBlank(employee.getLocation())) {
                attributes.put("Location", employee.getLocation());
            }

            if (StringUtils.isNotBlank(employee.getDepartment())) {
                attributes.put("Department", employee.getDepartment());
            }

            // The manager is looked up in the in-memory directory. If no manager is found, no
            // Reports to row is added.
            Employee manager = HelpfulApplication.getEmployee(employee.getManagerId());
            if (manager != null) {
                attributes.put("Reports to", ContactUtils.getDisplayName(manager));
            }

            if (StringUtils.isNotBlank(employee.getStartDate())) {
                // The pattern gives text such as March 05, 2015. The birthday pattern below drops
                // the year, giving March 05. Both are formatted in GMT.
                String startDate = DateTimeUtils.formatDate(employee.getStartDate(),
                        "MMMM dd, yyyy",
                        TimeZone.getTimeZone("GMT"));
                attributes.put("Start date", startDate);
            }

            if (StringUtils.isNotBlank(employee.getDob())) {
                String birthday = DateTimeUtils.formatDate(employee.getDob(), "MMMM dd", TimeZone.getTimeZone("GMT"));
                attributes.put("Birthday", birthday);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            Context context = ProfileFragment.this.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // values()[viewType] turns the ordinal from getItemViewType back into the enum. The
            // default case is reached only if ViewType gains a constant that this switch does not
            // handle.
            switch (ViewType.values()[viewType]) {
                case AVATAR: {
                    View view = inflater.inflate(R.layout.profile_image_item_layout, parent, false);
                    viewHolder = new ProfileAvatarViewHolder(view);
                    break;
                }
                case HEADER: {
                    View view = inflater.inflate(R.layout.profile_header_item_layout, parent, false);
                    viewHolder = new ProfileHeaderViewHolder(view);
                    break;
                }
                case ATTRIBUTE: {
                    View view = inflater.inflate(R.layout.profile_attribute_item_layout, parent, false);
                    viewHolder = new ProfileAttributeViewHolder(view);
                    break;
                }
                case EMPTY: {
                    View view = inflater.inflate(R.layout.profile_empty_item, parent, false);
                    viewHolder = new EmptyViewHolder(view);
                    break;
                }
                default: {
                    throw new RuntimeException("Invalid viewholder type");
                }
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 0;

            // The last position is checked first so it always becomes the empty row. With no
            // attributes the count is 3, giving AVATAR, HEADER, EMPTY.
            if (position == getItemCount() - 1) {
                viewType = ViewType.EMPTY.ordinal();
            } else {
                // the first two items are fixed, while the remaining are attributes
                switch (position) {
                    case 0: {
                        viewType = ViewType.AVATAR.ordinal();
                        break;
                    }
                    case 1: {
                        viewType = ViewType.HEADER.ordinal();
                        break;
                    }
                    default: {
                        viewType = ViewType.ATTRIBUTE.ordinal();
                        break;
                    }
                }
            }

            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The trailing empty row has nothing to bind.
            if (position != getItemCount() - 1) {
                switch (position) {
                    case 0: {
                        ProfileAvatarViewHolder profileAvatarViewHolder = (ProfileAvatarViewHolder) holder;
                        profileAvatarViewHolder.bindAvatar(employee);
                        break;
                    }
                    case 1: {
                        ProfileHeaderViewHolder profileHeaderViewHolder = (ProfileHeaderViewHolder) holder;
                        profileHeaderViewHolder.bind(employee);
                        break;
                    }
                    default: {
                        // Attribute rows start at position 2, the ATTRIBUTE ordinal. With Email
                        // and Phone present, position 3 gives index 1, the Phone entry.
                        int index = position - ViewType.ATTRIBUTE.ordinal();
                        // The keys are copied into an array on every bind so they can be indexed
                        // in insertion order.
                        String[] attributeArray = new String[attributes.keySet().size()];
                        String key = attributes.keySet().toArray(attributeArray)[index];
                        String value = attributes.get(key);
                        ((ProfileAttributeViewHolder) holder).bind(key, value);
                        break;
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Avatar and header, one row per attribute, then the trailing empty row. For example,
            // 4 attributes give 7 items.
            return 2 + attributes.keySet().size() + 1;
        }

        class ProfileAvatarViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.profile_avatar_image)
            ImageView avatar;

            CircleTransform circleTransform;
            CenterCrop transformation;

            ProfileAvatarViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // 3 is converted by MiscUtils.xdpiToPixels into the corner radius passed to
                // CircleTransform for all corners.
                int cornerRadius = MiscUtils.xdpiToPixels(getContext(), 3);
                this.circleTransform = new CircleTransform(getContext(), cornerRadius, 0, CircleTransform.Corner.ALL);
            }

            void bindAvatar(@NonNull Employee employee) {
                // A placeholder built from the employee id is shown while the large picture loads.
                Avatar defaultAvatar =
                        AvatarFactory.createRoundedAvatar(ProfileFragment.this.getContext(), this, employee.getId());
                RequestBuilder<Drawable> requestBuilder = Glide.with(ProfileFragment.this.getContext())
                        .load(employee.getLarge_pictureUrl());
                new RequestOptions().centerCrop();
                // The picture is loaded into the avatar view through circleTransform, with the
                // placeholder in place until the load finishes.
                requestBuilder
                        .apply(RequestOptions
                                .bitmapTransform(circleTransform)
                                .placeholder(defaultAvatar))
                        .into(avatar);
            }
        }

        /**
         * Displays the name and title information for the employee.
         */
        class ProfileHeaderViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.profile_header_name)
            CustomFontTextView profileName;

            @BindView(R.id.profile_header_title)
            CustomFontTextView profileTitle;

            @BindView(R.id.profile_header_edit_button)
            CustomFontTextView editButton;

            /**
             * Read once when the holder is created. bind compares the employee id against it.
             */
            private String userId;

            ProfileHeaderViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);

                this.userId = PreferenceUtils.getCurrentUserId(ProfileFragment.this.getContext());
            }

            @OnClick(R.id.profile_header_edit_button)
            void clickedEdit() {
                // Opens the account settings screen from the hosting activity.
                AccountActivity.start(ProfileFragment.this.getActivity());
            }

            void bind(@NonNull Employee employee) {
                profileName.setText(ContactUtils.getDisplayName(employee));

                if (!StringUtils.isNullOrBlank(employee.getTitle())) {
                    profileTitle.setText(employee.getTitle());
                } else {
                    profileTitle.setVisibility(View.GONE);
                }

                // Only the signed-in user's own profile shows the edit button.
                if (this.userId.equals(employee.getId())) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Displays the attribute information such as phone number or email address.
         */
        class ProfileAttributeViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.profile_layout_attribute_title)
            CustomFontTextView attributeTitle;

            @BindView(R.id.profile_layout_attribute_subtitle)
            CustomFontTextView attributeSubtitle;

            /**
             * The layout's subtitle colors, saved once so bind can restore them.
             */
            private ColorStateList defaultSubtitleColors;

            ProfileAttributeViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
                defaultSubtitleColors = attributeSubtitle.getTextColors();
            }

            void bind(@NonNull final String title, @NonNull final String value) {
                attributeTitle.setText(title);
                attributeSubtitle.setText(value);

                int linkColor = ContextCompat.getColor(getContext(), R.color.helpful_theme);
                // Listener, clickability and color are reset first, because a recycled holder may
                // still carry them from an email or phone row.
                attributeSubtitle.setOnClickListener(null);
                attributeSubtitle.setClickable(false);
                attributeSubtitle.setTextColor(defaultSubtitleColors);

                // An email row opens a chooser for an ACTION_SEND intent addressed to the value,
                // and its text takes the theme link color.
                if (title.equalsIgnoreCase(EMAIL_LABEL)) {
                    attributeSubtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            emailIntent.setType("vnd.android.cursor.item/email");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});

                            ProfileFragment.this.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                        }
                    });
                    attributeSubtitle.setTextColor(linkColor);
                }

                // A phone row opens the dialer with the raw value as a tel: URI, while the text
                // shown is reformatted by formatPhoneNumber. ACTION_DIAL only fills in the number
                // and does not place the call.
                if (title.equalsIgnoreCase(PHONE_LABEL)) {
                    attributeSubtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);

                            intent.setData(Uri.parse("tel:" + value));
                            ProfileFragment.this.startActivity(intent);
                        }
                    });
                    attributeSubtitle.setTextColor(linkColor);
                    attributeSubtitle.setText(StringUtils.formatPhoneNumber(value));
                }
            }
        }

        /**
         * Empty item shown at the end of the list.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
