/*
 * Fills one mention-picker row from an Employee: a circular photo loaded by Glide, a display name,
 * and a top border shown only on the first row. The constructor binds the three views, and bind
 * must then be called with the row's position.
 */
package com.lorrera.app.thread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.R;
import com.lorrera.app.models.Employee;
import com.lorrera.app.views.CustomFontTextView;

/**
 * Holder for the icon and name in the mention picker.
 */
class MentionItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.mention_image_view)
    ImageView imageView;
    @BindView(R.id.mention_text_view)
    CustomFontTextView nameTextView;
    @BindView(R.id.top_border)
    View topBorder;

    public MentionItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(Employee employee, Context context, int position) {
        // Glide center-crops the large picture and then crops it to a circle before placing it in
        // the image view.
        Glide.with(context)
                .load(employee.getLarge_pictureUrl())
                .apply(new RequestOptions().centerCrop().circleCrop())
                .into(imageView);
        nameTextView.setText(employee.getFullNameEmailOrPhone());
        // Only position 0 gets the border. Other rows set GONE explicitly, so a recycled holder
        // that once showed row 0 hides it again.
        topBorder.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }
}
