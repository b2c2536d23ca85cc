/*
 * Receives the MediaReactionType the user tapped in the picker.
 */
package com.lorrera.app.thread.adapter;

import com.lorrera.app.models.MediaReactionType;

public interface ReactionTypeClickListener {

  void onReactionTypeSelected(MediaReactionType reactionType);
}
