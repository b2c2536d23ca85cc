/*
 * Raw JSON object for one Google contact feed entry, stored as a map whose values are nested maps,
 * lists and strings in the shape the class Javadoc shows. Each accessor walks fixed keys down that
 * structure with unchecked casts and returns an empty list or null when a level is missing. A
 * value of an unexpected type makes the cast throw ClassCastException.
 */
package com.lorrera.app.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sample Structure:
 *
 * gd$email=[{address=..., rel=http://schemas.google.com/g/2005#other, primary=true}],
 * content={type=TEXT, $t=...},
 * link=[{href=..., type=..., rel=...}, ...],
 * gContact$nickname={$t=...},
 * title={$t=...}, id={$t=...},
 * gd$name={gd$fullName={$t=...}, gd$familyName={$t=...}, gd$givenName={$t=...}},
 * updated={$t=...},
 * category=[{scheme=http://schemas.google.com/g/2005#kind, term=http://schemas.google.com/contact/2008#contact}]
 */

public class GoogleContactEntry extends LinkedHashMap<String, Object> {

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public List<String> getEmails() {
        List<String> emails = new ArrayList<>();
        // Each element of the gd$email list is a map whose "address" entry is collected; entries
        // without one are skipped and list order is kept.
        List<Map<String, String>> contacts = (List<Map<String, String>>) get("gd$email");
        if (contacts != null && contacts.size() > 0) {
            for (Map<String, String> contact : contacts) {
                String email = contact.get("address");
                if (email != null) {
                    emails.add(email);
                }
            }
        }
        return emails;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public List<String> getPhones() {
        List<String> phones = new ArrayList<>();
        List<Map<String, String>> contacts = (List<Map<String, String>>) get("gd$phoneNumber");
        if (contacts != null && contacts.size() > 0) {
            for (Map<String, String> contact : contacts) {
                // Phone entries keep their number as the "$t" text value rather than under a named
                // key like "address".
                String phone = contact.get("$t");
                if (phone != null) {
                    phones.add(phone);
                }
            }
        }
        return phones;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public String getFirstName() {
        // Follows gd$name, then gd$givenName, then its "$t" text; any missing step yields null.
        Map<String, Object> nameField = (Map<String, Object>) get("gd$name");
        if (nameField != null) {
            Map<String, String> firstNameField = (Map<String, String>) nameField.get("gd$givenName");
            if (firstNameField != null) {
                String firstName = firstNameField.get("$t");
                if (firstName != null) {
                    return firstName;
                }
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public String getLastName() {
        // Same walk as getFirstName, but through gd$familyName.
        Map<String, Object> nameField = (Map<String, Object>) get("gd$name");
        if (nameField != null) {
            Map<String, String> lastNameField = (Map<String, String>) nameField.get("gd$familyName");
            if (lastNameField != null) {
                String lastName = lastNameField.get("$t");
                if (lastName != null) {
                    return lastName;
                }
            }
        }
        return null;
    }
}
