/*
 * Turns a Bucket into a list entry through the static create method. It picks a title and subtitle
 * from the group name, the members or the other employee's details, then lets message keywords
 * replace the title. The Builder interface, implemented by ConnectorThreadItem's nested builder,
 * assembles the result. create reads employees through HelpfulApplication.getEmployee, so the
 * texts depend on what that lookup returns at call time.
 */
package com.lorrera.app.connector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.StringUtils;

public abstract class ConversationItem {

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract boolean isHelpful();

    public abstract boolean isGroup();
    
    public abstract int getMemberCount();

    public abstract String getId();

    public abstract String getKey();

    /** @return the keywords of this chat, prefixed with the sender's first name */
    @Nullable
    public abstract String getValue();

    public abstract Bucket getBucket();

    /**
     * Each call returns a new ConnectorThreadItemBuilder, so builders are never shared between
     * items.
     */
    public static Builder builder() {
        return new ConnectorThreadItem.ConnectorThreadItemBuilder();
    }

    /**
     * Branches on group, one-on-one or neither. Every branch assigns title, subtitle, isGroup and
     * isHelpful, so the builder always receives them. The keyword step afterwards may overwrite
     * the title.
     */
    public static ConversationItem create(@NonNull Context context, String currentUserId, @NonNull Bucket bucket) {
        boolean addHelpfulMenuItem = false;
        // This flag only affects the one-on-one title. When the first listed member is a Helpful
        // user, the connected-on-Helpful string takes precedence over the employee's job title.
        if (bucket.isOneOnOneWithMembers()) {
            Employee otherEmployee = bucket.getMembers().get(0);
            if (otherEmployee.isHelpfulUser()) {
                addHelpfulMenuItem = true;
            }
        }

        boolean isGroup;
        boolean isHelpful;
        String title;
        String subtitle;
        boolean isChatBot = false;
        String bucketId = bucket.getId();
        if (bucket.isGroup()) {
            isGroup = true;
            isHelpful = false;
            title = bucket.getName();
            // Unnamed groups get a member summary as title and the literal subtitle "Group". Named
            // groups repeat their name as the subtitle.
            if (StringUtils.isNullOrEmpty(title)) {
                title = StringUtils.summarizeEmployees(bucket.getMembers(), 3);
                subtitle = "Group";
            } else {
                subtitle = title;
            }
        } else if (bucket.isOneOnOne()) {
            isGroup = false;
            // The lookup uses the bucket id, so a one-on-one bucket's id is treated as the other
            // employee's id. A missing employee leaves the title and subtitle empty and isHelpful
            // false.
            Employee employee = HelpfulApplication.getEmployee(bucket.getId());
            if (employee != null) {
                isHelpful = employee.isHelpfulUser();
                // The email is compared with a fixed chat-bot address. A chat-bot conversation
                // later keeps its title even when keywords exist.
                isChatBot = employee.getEmail() != null && employee.getEmail().equals("bot@company.example");

                // The subtitle falls back from full name to email to formatted phone, taking the
                // first non-blank one.
                if (StringUtils.isNotBlank(employee.getFirstname())) {
                    subtitle = ContactUtils.getFullName(employee);
                } else if (StringUtils.isNotBlank(employee.getEmail())) {
                    subtitle = employee.getEmail();
                } else if (StringUtils.isNotBlank(employee.getPhone())) {
                    subtitle = StringUtils.formatPhoneNumber(employee.getPhone());
                } else {
                    subtitle = ""; //no name to fallback on
                }

                // A bucket whose id equals the current user and that has no message id is the
                // user's own conversation, and it gets the this_is_you string.
                if (currentUserId.equals(bucketId) && bucket.hasNoMsgId()) {
                    title = context.getString(R.string.this_is_you);
                } else if (addHelpfulMenuItem) {
                    title = context.getString(R.string.connected_on_helpful_title);
                } else if (StringUtils.isNotBlank(employee.getTitle())) {
                    title = employee.getTitle();
                } else {
                    // The fallback title uses whichever of email or formatted phone differs from
                    // the subtitle, so the same value never shows twice. For example, when the
                    // subtitle equals the email and a phone is present, the formatted phone
                    // becomes the title.
                    if (employee.getEmail() != null && !employee.getEmail().equals(subtitle)) {
                        title = employee.getEmail();
                    } else if (employee.getPhone() != null && !subtitle.equals(StringUtils.formatPhoneNumber(employee.getPhone()))) {
                        title = StringUtils.formatPhoneNumber(employee.getPhone());
                    } else {
                        title = ""; //no useful info to fallback on
                    }
                }
            } else {
                isHelpful = false;
                subtitle = "";
                title = "";
            }
        } else {
            Logger.warn("Bucket was neither a group or a 1:1");
            subtitle = "";
            title = "";
            isGroup = false;
            isHelpful = false;
        }

        String chatKey = null;
        String chatValue = null;

        String keywords = bucket.getMsgKeywords();
        // Blank or null keywords leave the title unchanged and the value null.
        if (StringUtils.isNotBlank(keywords)) {
            chatValue = keywords;
            if (StringUtils.isNotBlank(chatValue)) {
                if (!isChatBot) {
                    Employee employee = HelpfulApplication.getEmployee(bucket.getMsgOwnerId());
                    // Semicolons become comma-space, and the sender's first name is prefixed when
                    // the sender is found. For example, keywords "lunch;friday" from Ana give
                    // "Ana: lunch, friday", which becomes both the value and the title.
                    chatKey = (employee != null ? employee.getFirstname() + ": " : "") + chatValue.replaceAll(";", ", ");
                    title = chatKey;
                }
            }
        }

        // The key is the group-or-members summary from buildSubtitle, not the subtitle computed
        // above.
        return builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setId(bucketId)
                .setHelpful(isHelpful)
                .setMemberCount(bucket.getNotSeenMessageCount())
                .setGroup(isGroup)
                .setKey(buildSubtitle(bucket))
                .setValue(chatKey)
                .setBucket(bucket)
                .build();
    }

    /**
     * Returns a group's name when it is non-blank, otherwise a summary of all members. One-on-one
     * buckets always get the member summary.
     */
    @NonNull
    private static String buildSubtitle(Bucket bucket) {
        String bucketName = null;
        if (bucket.isGroup()) {
            bucketName = bucket.getName();
        }
        if (!StringUtils.isNotBlank(bucketName)) {
            bucketName = StringUtils.summarizeEmployees(bucket.getMembers());
        }

        return bucketName;
    }

    public interface Builder {
        Builder setTitle(String title);

        Builder setSubtitle(String subtitle);

        Builder setHelpful(boolean helpful);

        Builder setMemberCount(int memberCount);

        Builder setGroup(boolean group);

        Builder setId(String id);

        Builder setKey(String key);

        Builder setValue(String value);

        Builder setBucket(Bucket bucket);

        ConversationItem build();
    }
}
