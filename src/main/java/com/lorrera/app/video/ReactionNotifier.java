/*
 * Turns a reaction into listener callbacks on the main thread, stamped with the player's position
 * and duration scaled by playback speed. notifyPlayerState reads the ExoPlayer, does nothing for a
 * null player, and forwards to notifyListeners only when the scaled duration is positive;
 * notifyListeners posts one Runnable to the main Looper.
 */
package com.lorrera.app.video;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.lorrera.app.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReactionNotifier {
    /**
     * Bound to the main Looper, so listeners run on the UI thread whichever thread calls in.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void notifyListeners(final long adjustedPositionMillis, final long speedAdjustedDurationMillis, final String reactionType, final int intensity, final List<ReactionListener> listeners) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a snapshot, so a listener that adds or removes listeners during
                // its callback does not disturb the loop.
                Iterator it = new ArrayList(listeners).iterator();
                while (it.hasNext()) {
                    ((ReactionListener) it.next()).onReaction(reactionType, intensity, adjustedPositionMillis, speedAdjustedDurationMillis);
                }
            }
        });
    }

    public static void notifyPlayerState(@Nullable ExoPlayer exoPlayer, String reactionType, int intensity, List<ReactionListener> listeners) {
        if (exoPlayer != null) {
            // Dividing by speed scales the time, e.g. position 10000 ms at speed 2.0 becomes 5000
            // ms.
            long adjustedPositionMillis = (long) (((float) exoPlayer.getCurrentPosition()) / exoPlayer.getPlaybackParameters().speed);
            long speedAdjustedDurationMillis = (long) (((float) exoPlayer.getDuration()) / exoPlayer.getPlaybackParameters().speed);
            if (speedAdjustedDurationMillis > 0) {
                notifyListeners(adjustedPositionMillis, speedAdjustedDurationMillis, reactionType, intensity, listeners);
            } else {
                Logger.countPlaceholders("speedAdjustedDurationMillis < 0");
            }
        }
    }
}
