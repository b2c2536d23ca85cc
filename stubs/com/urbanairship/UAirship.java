// Stand-in for the Urban Airship SDK's UAirship (not served on Maven Central): only the members this
// app calls; a plain in-process stand-in of the push service that contacts no server.
package com.urbanairship;

import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship instance;

    private final NamedUser namedUser = new NamedUser();

    private final PushManager pushManager = new PushManager();

    private UAirship() {}

    public static synchronized UAirship shared() {
        if (instance == null) {
            instance = new UAirship();
        }
        return instance;
    }

    /** The user this device's pushes are addressed to. */
    public NamedUser getNamedUser() {
        return namedUser;
    }

    /** Receives the pushes and hands them to the notification factory. */
    public PushManager getPushManager() {
        return pushManager;
    }
}
