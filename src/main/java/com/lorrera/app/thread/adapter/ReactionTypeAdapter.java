/*
 * Lists the available reaction types, loads each type's high-resolution image into its cell with
 * Glide, centre-cropped, and passes a tapped type to the ReactionTypeClickListener.
 * setReactionTypes replaces the list and redraws every cell, and stable ids come from each type's
 * type string.
 */
package com.lorrera.app.thread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.app.R;
import com.lorrera.app.models.MediaReactionType;

import java.util.ArrayList;
import java.util.List;

public class ReactionTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<MediaReactionType> reactionTypes = new ArrayList<>();
  private Context context;

  private ReactionTypeClickListener listener;

  public ReactionTypeAdapter(Context context) {
    this.context = context;
    setHasStableIds(true);
  }

  public void setReactionTypes(List<MediaReactionType> reactionTypes) {
    // The given list is kept as is, not copied.
    this.reactionTypes = reactionTypes;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.reaction_type_view, parent, false);
    return new ReactionTypeViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Captured as final so that the click handler reports the type bound at this position.
    final MediaReactionType reactionType = reactionTypes.get(position);

    // Load reaction type image
    com.bumptech.glide.Glide.with(context)
        .load(reactionType.high_resolution_url())
        .apply(new com.bumptech.glide.request.RequestOptions().centerCrop())
        .into(((ReactionTypeViewHolder) holder).reactionTypeImageView);

    // Set on click listener
    ((ReactionTypeViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        notifyReactionTypeClicked(reactionType);
      }
    });
  }

  private void notifyReactionTypeClicked(MediaReactionType type) {
    // The listener is read at tap time; with none set, taps are ignored.
    if (listener != null) {
      listener.onReactionTypeSelected(type);
    }
  }

  @Override
  public int getItemCount() {
    return reactionTypes.size();
  }

  @Override
  public long getItemId(int position) {
    return reactionTypes.get(position).type().hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    // There is one cell type only, which the cast to ReactionTypeViewHolder relies on.
    return 0;
  }

  public ReactionTypeClickListener getListener() {
    return listener;
  }

  public void setListener(ReactionTypeClickListener listener) {
    this.listener = listener;
  }
}
