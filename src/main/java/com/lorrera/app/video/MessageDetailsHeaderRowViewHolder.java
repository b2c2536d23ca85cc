/*
 * Fills the header row of the message details list: owner avatar, name, relative creation date,
 * transcript keywords and text, and a count. Views are bound once in the constructor, and bind can
 * then be called for each message shown.
 */
package com.lorrera.app.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.CircleTransform;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DateTimeUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.views.CustomFontTextView;

class MessageDetailsHeaderRowViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.owner_image) ImageView          ownerImageView;
  @BindView(R.id.owner_name) CustomFontTextView nameTextView;
  @BindView(R.id.create_date) CustomFontTextView createDateTextView;
  @BindView(R.id.transcript_title) CustomFontTextView transcriptionKeywordsTextView;
  @BindView(R.id.transcript_text)  CustomFontTextView transcriptionTextView;
  @BindView(R.id.viewed_by) CustomFontTextView viewedByTextView;
  @BindView(R.id.view_count) CustomFontTextView  viewCount;

  public MessageDetailsHeaderRowViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  /**
   * A null message leaves every view as it was, so a recycled holder keeps its previous content.
   */
  public void bind(Message message, Context context) {
    if (message != null) {
      final String currentUserId = PreferenceUtils.getCurrentUserId(context);

      transcriptionKeywordsTextView.setText(message.getTranscriptKeywords());
      transcriptionTextView.setText(message.getTranscriptText());

      // The corner radius is half the image view's current width, for example 60 for a 120-pixel
      // view; before layout the width is 0, and so is the radius.
      final CircleTransform circleTransform = new CircleTransform(context, ownerImageView.getWidth() / 2, 0, CircleTransform.Corner.ALL);
      final Employee employee = HelpfulApplication.getEmployee(message.getOwnerContactId());

      // Loads the owner's large picture, shows the placeholder until it arrives, and shapes it
      // with the circle transform.
      final RequestBuilder<Drawable> request = Glide.with(context)
          .load(employee.getLarge_pictureUrl());
      new RequestOptions().centerCrop();
      request
          .apply(RequestOptions.bitmapTransform(circleTransform)
              .placeholder(R.drawable.profile_placeholder))
          .into(ownerImageView);

      String ownerName = ContactUtils.getFullName(employee);
      // Appends " (you)" only when the owner's id equals the stored current user id.
      if (employee.getId().equals(currentUserId)) {
        ownerName += " (you)";
      }
      nameTextView.setText(ownerName);
      // The creation date is shown relative to now rather than as an absolute time.
      createDateTextView.setText(DateTimeUtils.formatRelativeDate(message.getCreateDate()));
      viewCount.setText(Integer.toString(message.getFlagSet().size() + message.getHeight()));
    }
  }
}
