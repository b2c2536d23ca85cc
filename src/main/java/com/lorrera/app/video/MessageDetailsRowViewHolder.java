/*
 * Holds the views of one viewer row in the message details list: the row root, the viewer's
 * picture and name, and three reaction image slots. It only binds them; filling them is left to
 * whatever code binds the row.
 */
package com.lorrera.app.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

class MessageDetailsRowViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.message_detail_row)        ViewGroup           rootView;
  @BindView(R.id.viewer_image)               ImageView          viewerImageView;
  @BindView(R.id.viewer_name)                CustomFontTextView viewerNameView;
  @BindView(R.id.reaction1)                 ImageView           reactionView1;
  @BindView(R.id.reaction2)                 ImageView           reactionView2;
  @BindView(R.id.reaction3)                 ImageView           reactionView3;

  public MessageDetailsRowViewHolder(View itemView) {
    super(itemView);
    // Binding in the constructor makes every field usable as soon as the holder exists.
    ButterKnife.bind(this, itemView);
  }
}
