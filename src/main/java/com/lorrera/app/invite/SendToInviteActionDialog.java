/*
 * Shows a shorter invite-source dialog with Google, phone and Slack buttons, reusing
 * InviteActionDialog.InviteMethod. Each click posts an InviteActionHolder on the shared EventBus
 * and dismisses, just as InviteActionDialog does.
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

public class SendToInviteActionDialog extends Dialog {

    public SendToInviteActionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_action_dialog_send_activity);
        // The layout must be set first, and it must contain all three button ids or binding
        // throws.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.add_google_contacts)
    void clickedGoogleContacts() {
        EventBus.getInstance().post(
                new InviteActionHolder(InviteActionDialog.InviteMethod.GOOGLE));
        dismiss();
    }

    @OnClick(R.id.add_phone_contacts)
    void clickedPhoneContacts() {
        EventBus.getInstance().post(new InviteActionHolder(InviteActionDialog.InviteMethod.PHONE));
        dismiss();
    }

    @OnClick(R.id.add_slack_contacts)
    void clickedSlackContacts() {
        EventBus.getInstance().post(new InviteActionHolder(InviteActionDialog.InviteMethod.SLACK));
        dismiss();
    }
}
