/*
 * Immutable, Serializable description of who a media message goes to: a Type, a reply flag, a
 * display name, and contact ids or group ids. Instances come only from the static factories, each
 * of which fills either the contact list or the group list and leaves the other empty. The private
 * constructor copies the given lists and substitutes empty lists for null, so the getters never
 * return null lists.
 */
package com.lorrera.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaRecipientSpec implements Serializable {

    /**
     * Default with no recipients: MESSAGE type, not a reply, a null display name and two empty
     * lists.
     */
    public static final MediaRecipientSpec UNSPECIFIED
            = new MediaRecipientSpec(MediaRecipientSpec.Type.MESSAGE, false, null, null, null);

    public enum Type {
        MESSAGE,
        PROFILE_MESSAGE
    }

    public static MediaRecipientSpec newPrivateMessage(@NonNull String displayName, @NonNull List<String> contactIds) {
        // For example, newPrivateMessage("Ann", [c1, c2]) gives MESSAGE, reply false, contactIds
        // [c1, c2] and no groups.
        return new MediaRecipientSpec(Type.MESSAGE, false, displayName, contactIds, Collections.<String>emptyList());
    }

    public static MediaRecipientSpec newProfileMessage(@NonNull String displayName, @NonNull List<String> contactIds) {
        // Unlike newPrivateMessage, this factory marks the spec as a reply.
        return new MediaRecipientSpec(Type.PROFILE_MESSAGE, true, displayName, contactIds, Collections.<String>emptyList());
    }

    public static MediaRecipientSpec replyToPrivateMessage(@NonNull String displayName, @NonNull String contactId) {
        // Wraps the single contact in a fresh one-element list.
        List<String> contactIds = new ArrayList<>();
        contactIds.add(contactId);
        return new MediaRecipientSpec(Type.MESSAGE, true, displayName, contactIds, Collections.<String>emptyList());
    }

    public static MediaRecipientSpec newGroupMessage(@NonNull String displayName, @NonNull List<String> groupIds) {
        return new MediaRecipientSpec(Type.MESSAGE, false, displayName, Collections.<String>emptyList(), groupIds);
    }

    public static MediaRecipientSpec replyToGroupMessage(@NonNull String displayName, @NonNull String groupId) {
        // For example, replyToGroupMessage("Team", "g1") gives MESSAGE, reply true, no contacts
        // and groupIds [g1].
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        return new MediaRecipientSpec(Type.MESSAGE, true, displayName, Collections.<String>emptyList(), groupIds);
    }

    private final Type type;
    private final boolean reply;
    private final String displayName;
    private final List<String> contactIds;
    private final List<String> groupIds;

    private MediaRecipientSpec(@NonNull Type type, boolean reply, @Nullable String displayName, @Nullable List<String> contactIds, @Nullable List<String> groupIds) {
        this.type = type;
        this.reply = reply;
        this.displayName = displayName;
        // Because the list is copied, later changes to the caller's list do not reach this spec.
        if (contactIds != null) {
            this.contactIds = new ArrayList<>(contactIds);
        } else {
            this.contactIds = Collections.emptyList();
        }
        if (groupIds != null) {
            this.groupIds = new ArrayList<>(groupIds);
        } else {
            this.groupIds = Collections.emptyList();
        }
    }

    public Type getType() {
        return type;
    }

    public boolean isReply() {
        return reply;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getContactIds() {
        return contactIds;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    @Override
    public String toString() {
        return "MediaRecipientSpec{" +
                "type=" + type +
                ", reply=" + reply +
                ", displayName='" + displayName + '\'' +
                ", contactIds=" + contactIds +
                ", groupIds=" + groupIds +
                '}';
    }
}
