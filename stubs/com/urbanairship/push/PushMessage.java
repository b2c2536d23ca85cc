// Stand-in for the Urban Airship SDK's PushMessage (not served on Maven Central): only the members
// this app calls; a received push's extras.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    /** Extra holding the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    /** Extra holding the title. */
    public static final String EXTRA_TITLE = "com.urbanairship.title";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    /** All extras of the push, including ones the app reads itself (e.g. "updates"). */
    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }
}
