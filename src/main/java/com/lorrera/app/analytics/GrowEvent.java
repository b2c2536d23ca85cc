package com.lorrera.app.analytics;

/**
 * Growing the user's network, named after the action; the source says where contacts came from.
 */
public class GrowEvent extends MixpanelEvent {

    public enum GrowAction {
        CONNECT_CONTACTS
    }

    public enum GrowSource {
        SLACK,
        GOOGLE,
        PHONE
    }

    public GrowEvent(GrowAction growAction, GrowSource growSource) {
        super(growAction);
        properties.put("source", nameOf(growSource));
    }
}
