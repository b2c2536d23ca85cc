/*
 * Receives reaction taps: a type with its wanted on/off state, or the add cell.
 */
package com.lorrera.app.thread.adapter;

public interface ReactionListener {

  void onReactionClicked(String type, boolean activate);

  void onAddReactionClicked();
}
