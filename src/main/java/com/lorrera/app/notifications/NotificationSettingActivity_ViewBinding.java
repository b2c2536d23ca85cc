/*
 * Connects NotificationSettingActivity's fields and click handlers to views in its layout. The
 * constructor looks up both switches and the three clickable views by id. findRequiredView fails
 * with an error naming the field or method when a view is missing. Each click passes through a
 * DebouncingOnClickListener to the matching activity method. unbind undoes all of this and may be
 * called only once.
 */
package com.lorrera.app.notifications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class NotificationSettingActivity_ViewBinding<T extends NotificationSettingActivity> implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    protected T target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View backButton;
    private View mobileSwitchLabel;
    private View emailSwitchLabel;

    @UiThread
    public NotificationSettingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mobileSwitch = Utils.findRequiredViewAsType(source, R.id.mobile_switch, "field 'mobileSwitch'", SwitchCompat.class);
        target.emailSwitch = Utils.findRequiredViewAsType(source, R.id.email_switch, "field 'emailSwitch'", SwitchCompat.class);

        View view;
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });

        view = Utils.findRequiredView(source, R.id.mobile_switch_label, "method 'clickedMobileSwitchLabel'");
        mobileSwitchLabel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickedMobileSwitchLabel();
            }
        });

        view = Utils.findRequiredView(source, R.id.email_switch_label, "method 'clickedEmailSwitchLabel'");
        emailSwitchLabel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickedEmailSwitchLabel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls the activity's view fields and detaches the listeners, so neither side keeps a
        // reference to the other after unbinding.
        target.mobileSwitch = null;
        target.emailSwitch = null;

        backButton.setOnClickListener(null);
        backButton = null;

        mobileSwitchLabel.setOnClickListener(null);
        mobileSwitchLabel = null;

        emailSwitchLabel.setOnClickListener(null);
        emailSwitchLabel = null;

        this.target = null;
    }
}
