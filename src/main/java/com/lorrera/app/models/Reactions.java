/*
 * Static helpers for lists of Reaction: grouping by type, and sorting in place by creation time.
 */
package com.lorrera.app.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reactions {

    public static Map<String, List<Reaction>> byType(List<Reaction> reactions) {
        Map<String, List<Reaction>> reactionsByType = new HashMap<>();
        for (Reaction reaction : reactions) {
            // Input order is kept inside each group; for example, [a like, b love, c like] gives
            // like mapped to [a, c] and love to [b]. The HashMap's key order is unspecified.
            List<Reaction> typedReactions = reactionsByType.get(reaction.type());
            if (typedReactions == null) {
                typedReactions = new ArrayList<>();
                reactionsByType.put(reaction.type(), typedReactions);
            }
            typedReactions.add(reaction);
        }
        return reactionsByType;
    }

    /**
     * Sorts in place chronological order.
     */
    public static void sortChronologically(List<Reaction> reactions) {
        Collections.sort(reactions, new Comparator<Reaction>() {
            @Override
            public int compare(Reaction lhs, Reaction rhs) {
                // Sorts in ascending order, so the earliest reaction comes first. Collections.sort
                // is stable, so reactions with equal times keep their original order.
                return lhs.createDate().compareTo(rhs.createDate());
            }
        });
    }
}
