/*
 * Holds the image view of one reaction-type cell, bound from the item view when the holder is
 * built.
 */
package com.lorrera.app.thread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;

class ReactionTypeViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.reaction_type_image_view)
  ImageView reactionTypeImageView;

  public ReactionTypeViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
