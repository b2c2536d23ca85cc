package com.lorrera.app.analytics;

/**
 * An invite sent or received, named after the action.
 */
public class ReferralEvent extends MixpanelEvent {

    public enum ReferralAction {
        SEND_INVITE,
        RECEIVED_INVITE
    }

    public ReferralEvent(ReferralAction referralAction, String invitee, String referrer) {
        super(referralAction);
        properties.put("invitee", invitee);
        properties.put("referrer", referrer);
    }
}
