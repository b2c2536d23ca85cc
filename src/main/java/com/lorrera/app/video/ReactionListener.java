/*
 * Callback for a reaction of a given type and one of three intensities, with playback timing.
 */
package com.lorrera.app.video;

public interface ReactionListener {
    public static final int INTENSITY_LOW = 1;
    public static final int INTENSITY_MEDIUM = 2;
    public static final int INTENSITY_HIGH = 3;

    void onReaction(String reactiontype, int intensity, long progressMillis, long durationMillis);
}
