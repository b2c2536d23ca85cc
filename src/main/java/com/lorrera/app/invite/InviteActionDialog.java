/*
 * Shows a dialog offering four invite sources. Each button click, wired by ButterKnife once the
 * layout is set, posts an InviteActionHolder carrying the matching InviteMethod on the shared
 * EventBus and then dismisses the dialog, so whoever subscribes to the bus decides how contacts
 * are fetched.
 */
package com.lorrera.app.invite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.invite.action.InviteActionHolder;

public class InviteActionDialog extends Dialog {

    public InviteActionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_action_dialog);
        // Must follow setContentView, because binding looks up the click targets in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.add_custom_contact)
    void clickedCustomContact() {
        EventBus.getInstance().post(new InviteActionHolder(InviteMethod.CUSTOM_CONTACT));
        dismiss();
    }

    @OnClick(R.id.add_google_contacts)
    void clickedGoogleContacts() {
        EventBus.getInstance().post(new InviteActionHolder(InviteMethod.GOOGLE));
        dismiss();
    }

    @OnClick(R.id.add_phone_contacts)
    void clickedPhoneContacts() {
        EventBus.getInstance().post(new InviteActionHolder(InviteMethod.PHONE));
        dismiss();
    }

    @OnClick(R.id.add_slack_contacts)
    void clickedSlackContacts() {
        EventBus.getInstance().post(new InviteActionHolder(InviteMethod.SLACK));
        dismiss();
    }

    /**
     * Also used by SendToInviteActionDialog, which offers every value except CUSTOM_CONTACT.
     */
    public enum InviteMethod {
        CUSTOM_CONTACT,
        GOOGLE,
        PHONE,
        SLACK

    }
}
