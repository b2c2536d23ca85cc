/*
 * Holds one reaction chip with its count, image and container, bound from the item view at
 * construction. bind fills the chip for a single reaction.
 */
package com.lorrera.app.thread.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

class ReactionViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.reaction_count_text_view)
  CustomFontTextView countTextView;

  @BindView(R.id.reaction_image_view)
  ImageView reactionImageView;

  @BindView(R.id.reaction_container_layout)
  LinearLayout containerLayout;

  public ReactionViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  /**
   * Shows the count as decimal text, for example 3 becomes "3", and loads the url center-cropped.
   * The background drawable and count color depend on whether the current user has reacted.
   * context serves both Glide and the resource lookups.
   */
  public void bind(String url, int count, boolean isCurrentUserDoneIt, Context context) {
    countTextView.setText(count + "");
    Glide.with(context)
        .load(url)
        .apply(new RequestOptions().centerCrop())
        .into(reactionImageView);
    if (isCurrentUserDoneIt) {
      containerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.reaction_on_background));
      countTextView.setTextColor(ContextCompat.getColor(context, R.color.helpful_blue_semi_bright));
    } else {
      containerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.reaction_off_background));
      countTextView.setTextColor(ContextCompat.getColor(context, R.color.gray_medium_light_light));
    }
  }
}
