package com.lorrera.app.models;

import com.lorrera.app.bucket.OutboxMessage;

import java.util.List;

/**
 * One import batch for the contact-sync queue: the source it came from and its sync_contact rows.
 */
public class SyncUser2 {

    private String source;
    private List<OutboxMessage> contacts;

    public SyncUser2() {
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<OutboxMessage> getContacts() {
        return contacts;
    }

    public void setContacts(List<OutboxMessage> contacts) {
        this.contacts = contacts;
    }
}
