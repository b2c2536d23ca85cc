/*
 * Shows two switches for push and email notifications and keeps them in step with the server. Each
 * time the screen resumes it fetches the settings on the network scheduler, sets each switch from
 * its matching delivery channel and enables both. That fetch lives in a CompositeSubscription that
 * onPause clears. Every change to a switch, whether from a tap, a label click or setChecked during
 * the load, sends that channel's new value through saveChannelPreference. A failed update shows a
 * toast.
 */
package com.lorrera.app.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.Logger;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.NotificationSetting;
import com.lorrera.app.toast.ToastModel;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationSettingActivity extends StatusBarActivity {
    private CompositeSubscription subscriptions;

    /**
     * These strings serve both as the channel names sent with updates and as the delivery channel
     * values matched when settings load.
     */
    private static final String emailChannelKey = "emailChannel";
    private static final String pushChannelKey = "pushChannel";

    @BindView(R.id.mobile_switch) SwitchCompat mobileSwitch;

    @BindView(R.id.email_switch) SwitchCompat emailSwitch;

    public static void start(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, NotificationSettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_settings_layout);

        ButterKnife.bind(this);

        // OnCheckedChangeListener also fires when setChecked changes the value in showSettings. So
        // loading settings that differ from the current switch state sends them back to the
        // server.
        mobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveChannelPreference(pushChannelKey, mobileSwitch);
            }
        });

        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveChannelPreference(emailChannelKey, emailSwitch);
            }
        });

        subscriptions = new CompositeSubscription();
    }

    /**
     * This request's subscription is not added to subscriptions, so onPause doesn't cancel it.
     * observeOn puts onError on the main thread, where the toast can be shown.
     */
    private void saveChannelPreference(String channelStr, final SwitchCompat switchCompat) {
        ApiClients.getInstance().updateNotificationSetting(channelStr, switchCompat.isChecked())
                .subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread()).cache()
                .subscribe(new LoggingSubscriber<Void>(this, "Change notification preferences - email") {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastModel.newBuilder().message("Could not update notification preference")
                                .emoji("\ud83d\udc94").build().show(NotificationSettingActivity.this);
                    }
                });
    }

    @OnClick(R.id.back_button)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the settings fetch if the screen leaves before it returns; onResume starts a
        // fresh one.
        subscriptions.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // subscribeOn runs the request on the network scheduler wherever it sits in the chain.
        // observeOn delivers the results on the main thread, where the switches can be changed.
        subscriptions.add(ApiClients.getInstance().getNotificationSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(RemoteRepository.networkScheduler)
                .subscribe(new LoggingSubscriber(this, "Notification Settings subscriber") {
                    @Override
                    public void onNext(Object obj) {
                        showSettings((List<NotificationSetting>) obj);
                    }

                    public void showSettings(List<NotificationSetting> notificationSettings) {
                        Logger.info("Got list size of notification settings: {}", notificationSettings.size());

                        // Channels other than the two keys are ignored, and a switch with no
                        // matching setting keeps its current state.
                        if (!notificationSettings.isEmpty()) {
                            for(NotificationSetting setting : notificationSettings) {
                                switch (setting.deliveryChannel()) {
                                    case(emailChannelKey): {
                                        emailSwitch.setChecked(setting.overrideCanSend());
                                    } break;
                                    case(pushChannelKey): {
                                        mobileSwitch.setChecked(setting.overrideCanSend());
                                    } break;
                                }
                            }
                        }

                        // Both switches are enabled after any load, even an empty one, and also on
                        // error, so the user can still toggle after a failed fetch.
                        emailSwitch.setEnabled(true);
                        mobileSwitch.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        mobileSwitch.setEnabled(true);
                        emailSwitch.setEnabled(true);
                    }
                }));
    }

    /**
     * The status bar shows the status background on this screen.
     */
    @Override
    protected boolean hasStatusBackground() {
        return true;
    }

    @Override
    public boolean drawsUnderNavigationBar() {
        return true;
    }

    @OnClick(R.id.mobile_switch_label)
    void clickedMobileSwitchLabel() {
        // toggle changes the checked state, which fires the switch's listener and saves the change
        // just like a direct tap.
        mobileSwitch.toggle();
    }

    @OnClick(R.id.email_switch_label)
    void clickedEmailSwitchLabel() {
        emailSwitch.toggle();
    }
}
