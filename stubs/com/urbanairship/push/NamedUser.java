// Stand-in for the Urban Airship SDK's NamedUser (not served on Maven Central): only the members
// this app calls; the id is kept in memory only.
package com.urbanairship.push;

public class NamedUser {

    private String id;

    public synchronized String getId() {
        return id;
    }

    /** Addresses this device's pushes to the user; null detaches it. */
    public synchronized void setId(String id) {
        this.id = id;
    }
}
