/*
 * Shows a message's reactions as a row of counted icons followed by one add-reaction cell.
 * updateReactions turns a map from reaction type to reactions into ReactionItem entries and keeps
 * only the types found in the given type list. It marks the ones the current user made, sorts them
 * by the type's position and redraws. Taps on a reaction or on the add cell go to the
 * ReactionListener.
 */
package com.lorrera.app.thread.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.app.R;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaReactionType;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ReactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The add cell always follows the last reaction: positions below reactions.size() are reactions,
   * and position reactions.size() is the add cell.
   */
  private static final int TYPE_REACTION = 0;
  private static final int TYPE_ADD_REACTION = 1;

  private List<ReactionItem> reactions = new ArrayList<>();

  @NonNull
  private final Context context;

  private ReactionListener listener;

  public ReactionAdapter(@NonNull Context context) {
    this.context = context;
    setHasStableIds(true);
  }

  public void updateReactions(Map<String, List<MediaReaction>> reactionMap, List<MediaReactionType> reactionTypes) {
    // A reaction is shown as selected when any entry in its list has this contact id.
    String contactId = PreferenceUtils.getCurrentUserId(context);

    // Create list of reaction items
    List<ReactionItem> reactionItems = new ArrayList<>();
    // Each key is a reaction type string and is cast back to String where it is used.
    ArrayList keys = new ArrayList<>(reactionMap.keySet());
    for (Object key : keys) {
      List<MediaReaction> reactionList = reactionMap.get(key);

      ReactionItem item = new ReactionItem();
      item.setCount(reactionList.size());
      item.setType((String) key);

      // Search for the reaction type
      MediaReactionType foundType = null;
      for (MediaReactionType reactionType : reactionTypes) {
        if (reactionType.type().equals((String) key)) {
          foundType = reactionType;
          break;
        }
      }

      // Search for activated
      boolean activated = false;
      for (MediaReaction reaction : reactionList) {
        if (reaction.contactId().equals(contactId)) {
          activated = true;
          break;
        }
      }

      item.setSelected(activated);

      // Keys with no matching reaction type are dropped, because position and url come only from
      // that type.
      if (foundType != null) {
        item.setPosition(foundType.position());
        item.setUrl(foundType.url());
        reactionItems.add(item);
      }
    }

    // Sort reaction items by position
    Collections.sort(reactionItems, new Comparator<ReactionItem>() {
      @Override
      public int compare(ReactionItem r1, ReactionItem r2) {
        // Sorts in ascending position; e.g. items with positions 3 and 1 end up in the order 1, 3.
        return r1.getPosition() - r2.getPosition();
      }
    });

    // Set field
    reactions = reactionItems;
    // Replaces the whole list and redraws every cell.
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    if (viewType == TYPE_REACTION) {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.reaction_view, parent, false);
      viewHolder = new ReactionViewHolder(view);

    } else {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.add_reaction_view, parent, false);
      viewHolder = new AddReactionViewHolder(view);
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Uses the same split as getItemViewType, so each cast matches the holder created for that
    // position; the add cell's updateIcon flag is true only when there are no reactions.
    if (position < reactions.size()) {
      final ReactionItem item = reactions.get(position);
      ((ReactionViewHolder) holder).bind(item.getUrl(), item.getCount(), item.isSelected(), context);

      // Set on click listener
      ((ReactionViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            // Sends the inverse of the current selection, so a tap on the user's own reaction asks
            // to remove it and a tap on any other asks to add it.
            listener.onReactionClicked(item.getType(), !item.isSelected());
          }
        }
      });

    } else {
      ((AddReactionViewHolder) holder).updateIcon(reactions.size() == 0, context);

      // Set on click listener
      ((AddReactionViewHolder) holder).addReactionImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            listener.onAddReactionClicked();
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // One more than the number of reactions for the add cell, so the count is 1 even with no
    // reactions.
    return reactions.size() + 1;
  }

  @Override
  public long getItemId(int position) {
    // Reactions are keyed by the hash of their image url, and the add cell always uses -1.
    return (position < reactions.size())
        ? ((ReactionItem) reactions.get(position)).getUrl().hashCode()
        : -1;
  }

  @Override
  public int getItemViewType(int position) {
    return (position < reactions.size()) ? TYPE_REACTION : TYPE_ADD_REACTION;
  }

  public ReactionListener getListener() {
    return listener;
  }

  public void setListener(ReactionListener listener) {
    this.listener = listener;
  }
}
