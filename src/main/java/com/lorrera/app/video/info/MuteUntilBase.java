/*
 * Holds the non-null until time that gives MuteUntil its value semantics. The constructor throws
 * NullPointerException on null, and equals, hashCode and toString all derive from that single
 * field.
 */
package com.lorrera.app.video.info;

import org.joda.time.DateTime;

abstract class MuteUntilBase extends MuteUntil {

    MuteUntilBase(DateTime until) {
        if (until == null) {
            throw new NullPointerException("Null until");
        } else {
            this.until = until;
        }
    }

    @Override
    public DateTime getUntil() {
        return this.until;
    }

    private final DateTime until;

    @Override
    public String toString() {
        return "MuteUntil{"
                + "until=" + until
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MuteUntil) {
            MuteUntil that = (MuteUntil) o;
            // A MuteUntil is equal to any MuteUntil with an equal time; Joda DateTime equality
            // also compares chronology, so the same instant in two zones counts as different.
            return this.until.equals(that.getUntil());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= until.hashCode();
        return h;
    }

}
