package com.lorrera.app.analytics;

/**
 * Entering the app by signing in or as a new user, named after the entry type.
 */
public class AppEntryEvent extends MixpanelEvent {

    public enum EntryType {
        LOGIN,
        NEW_USER
    }

    public AppEntryEvent(EntryType entryType) {
        super(entryType);
    }
}
