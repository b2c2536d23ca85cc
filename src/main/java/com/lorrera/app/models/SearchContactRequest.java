/*
 * Carries a list of contact ids, stored by reference exactly as passed to the setter.
 */
package com.lorrera.app.models;

import java.util.List;

public class SearchContactRequest {

    List<String> contactIds;

    public void setContactIds(List<String> contactIds) {
        this.contactIds = contactIds;
    }
}
