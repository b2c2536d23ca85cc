/*
 * Mutable Parcelable holder that pairs a source string with a list of User contacts. writeToParcel
 * and the Parcel constructor share one layout: the source, then a contact count, then each contact
 * as a nested Parcelable. The two must therefore change together.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SyncUser implements Parcelable {


    private String source;
    private List<User> contacts;

    public SyncUser() {
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<User> getContacts() {
        return contacts;
    }

    public void setContacts(List<User> contacts) {
        this.contacts = contacts;
    }

    /**
     * Always creates a fresh list, so a SyncUser written with null contacts comes back with an
     * empty list rather than null. The no-arg constructor, by contrast, leaves contacts null.
     */
    protected SyncUser(Parcel in) {
        contacts = new ArrayList<User>();
        source = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            User user = (User) in.readParcelable(User.class.getClassLoader());
            contacts.add(user);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        // A null list is written as a count of zero, so the reader's loop runs no times and the
        // parcel stays aligned.
        if (contacts != null) {
            dest.writeInt(contacts.size());
            for (User contact : contacts) {
                dest.writeParcelable(contact, 0);
            }
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncUser> CREATOR = new Creator<SyncUser>() {
        @Override
        public SyncUser createFromParcel(Parcel in) {
            return new SyncUser(in);
        }

        @Override
        public SyncUser[] newArray(int size) {
            return new SyncUser[size];
        }
    };
}
