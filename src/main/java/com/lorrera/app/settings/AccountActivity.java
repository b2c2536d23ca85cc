package com.lorrera.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DateTimeUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.AccountCellCustomView;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The signed-in user's account, opened from their profile's Edit button. The start date and
 * birthday rows open a DatePickerFragment; the picked date is sent to the server at once.
 */
public class AccountActivity extends StatusBarActivity {

    /**
     * Picker types, which are also the user's JSON field names sent to the server.
     */
    private static final String TYPE_START_DATE = "startDate";
    private static final String TYPE_BIRTHDAY = "dob";

    private AccountCellCustomView nameCell;
    private AccountCellCustomView emailCell;
    private AccountCellCustomView startDateCell;
    private AccountCellCustomView birthdayCell;

    private CompositeSubscription subscriptions;
    @Nullable private Subscription eventBusSubscription;
    @Nullable private User user;

    public static void start(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.account_layout;
    }

    @Override
    protected void onContentBound() {
        nameCell = (AccountCellCustomView) findViewById(R.id.account_name);
        emailCell = (AccountCellCustomView) findViewById(R.id.account_email);
        startDateCell = (AccountCellCustomView) findViewById(R.id.account_start_date);
        birthdayCell = (AccountCellCustomView) findViewById(R.id.account_birthday);

        nameCell.setTitleText(getString(R.string.account_name));
        emailCell.setTitleText(getString(R.string.account_email));
        startDateCell.setTitleText(getString(R.string.account_start_date));
        birthdayCell.setTitleText(getString(R.string.account_birthday));

        startDateCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(TYPE_START_DATE, user != null ? user.getStartDate() : null);
            }
        });
        birthdayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(TYPE_BIRTHDAY, user != null ? user.getDob() : null);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDataReady() {
        subscriptions = new CompositeSubscription();
        showUser(HelpfulApplication.getCurrentUser(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBusSubscription = EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "EventBus") {
                    @Override
                    public void onNext(Object o) {
                        handleEvent((BaseEvent) o);
                    }

                    public void handleEvent(BaseEvent event) {
                        super.onNext(event);
                        if (event instanceof DateSetEvent) {
                            saveDate((DateSetEvent) event);
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (eventBusSubscription != null) {
            eventBusSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Dates are shown in GMT, as on the profile page, so the day does not shift with the device
     * time zone. The birthday leaves out the year.
     */
    private void showUser(@Nullable User user) {
        if (user == null) {
            return;
        }
        this.user = user;
        nameCell.setEntryText(ContactUtils.getDisplayName(Employee.fromUser(user)));
        emailCell.setEntryText(user.getEmail());
        startDateCell.setEntryText(StringUtils.isNotBlank(user.getStartDate())
                ? DateTimeUtils.formatDate(user.getStartDate(), DateTimeUtils.DATE_PATTERN_LONG, TimeZone.getTimeZone("GMT")) : "");
        birthdayCell.setEntryText(StringUtils.isNotBlank(user.getDob())
                ? DateTimeUtils.formatDate(user.getDob(), DateTimeUtils.DATE_PATTERN_SHORT, TimeZone.getTimeZone("GMT")) : "");
    }

    /**
     * Opens the picker on the stored date, or on today when there is none.
     */
    private void pickDate(String type, @Nullable String isoDate) {
        Date date = StringUtils.isNotBlank(isoDate) ? DateTimeUtils.parseDateOnly(isoDate) : new Date();
        DatePickerFragment.newInstance(type, date).show(getSupportFragmentManager(), type);
    }

    private void saveDate(DateSetEvent event) {
        if (StringUtils.isNullOrBlank(event.type)) {
            return;
        }
        String isoDate = DateTimeUtils.formatIsoDate(event.year, event.month, event.dayOfMonth);
        showLoadingOverlay();
        subscriptions.add(ApiClients.getApi()
                .updateCurrentUser(Collections.singletonMap(event.type, isoDate))
                .subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingOverlay();
                        ToastModel.newBuilder()
                                .setTextId(R.string.generic_api_error_message)
                                .build()
                                .show(AccountActivity.this);
                    }

                    @Override
                    public void onNext(User updated) {
                        hideLoadingOverlay();
                        HelpfulApplication.setCurrentUser(AccountActivity.this, updated);
                        showUser(updated);
                    }
                }));
    }
}
