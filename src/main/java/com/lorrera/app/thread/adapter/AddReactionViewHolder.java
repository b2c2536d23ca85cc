/*
 * Holds the add-reaction image in a list row and switches its drawable and width depending on
 * whether the row is empty. The constructor binds the image view through ButterKnife. updateIcon
 * must be called afterwards with a context to pick the matching drawable and size.
 */
package com.lorrera.app.thread.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;

/**
 * Holder for the add-reaction button.
 */

class AddReactionViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.add_reaction_image_view)
    ImageView addReactionImageView;

    public AddReactionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * When empty is true, the empty-state drawable is used at 45 by 25 dp. Otherwise the plain
     * icon is used at 30 by 25 dp.
     */
    public void updateIcon(boolean empty, Context context) {
        if (empty) {
            addReactionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_reactions_empty));
            // The cast assumes the image's parent is a RelativeLayout; any other parent makes it
            // throw.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addReactionImageView.getLayoutParams();
            layoutParams.width = DisplayUtils.dpToPx(context, 45);
            layoutParams.height = DisplayUtils.dpToPx(context, 25);
            // Setting the params back is what applies the new size to the view.
            addReactionImageView.setLayoutParams(layoutParams);
        } else {
            addReactionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_reaction));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addReactionImageView.getLayoutParams();
            layoutParams.width = DisplayUtils.dpToPx(context, 30);
            layoutParams.height = DisplayUtils.dpToPx(context, 25);
            addReactionImageView.setLayoutParams(layoutParams);
        }

    }
}
