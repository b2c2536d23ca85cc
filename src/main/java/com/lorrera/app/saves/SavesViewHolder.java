/*
 * Renders one saved-message row: thumbnail, bold owner name, joined transcript keywords, relative
 * creation time and a divider. bind fills the views that ButterKnife attaches in the constructor.
 * Because rows are recycled, bind resets title and subtitle before filling them and sets divider
 * visibility on both branches.
 */
package com.lorrera.app.saves;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.media.FullScreenMessageActivity;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DateTimeUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.utils.TypefaceSpan;
import com.lorrera.app.views.TypefaceCache;

public class SavesViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.thumbnail)
    ImageView imageView;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.subtitle)
    TextView subtitle;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.divider)
    View divider;

    SavesViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Fills one saved-message row; shouldHideDivider is true for the last visible row. Title and
     * subtitle are filled only when the owner employee is known, and the subtitle only when keywords
     * are not blank; otherwise they are left empty.
     */
    public void bind(@NonNull final Message message, boolean shouldHideDivider) {
        Glide.with(itemView.getContext())
                .load(message.getDefaultThumbnail())
                .into(imageView);
        // Clearing first stops a recycled row from showing the previous message's text when the
        // employee or keywords are missing.
        title.setText("");
        subtitle.setText("");
        Employee employee = HelpfulApplication.getEmployee(message.getOwnerContactId());
        if (employee != null) {
            StringBuilder displayNameBuilder = new StringBuilder();
            String normalizedDisplayName = ContactUtils.getDisplayName(employee);
            displayNameBuilder.append(normalizedDisplayName);
            String joinedNames = message.getTranscriptKeywords();
            if (StringUtils.isNotBlank(joinedNames)) {
                joinedNames = joinNames(joinedNames);
                subtitle.setText(joinedNames);
            }
            String displayName = displayNameBuilder.toString();
            SpannableStringBuilder boldTextBuilder = new SpannableStringBuilder(displayName);
            TypefaceSpan typefaceSpan = new TypefaceSpan(TypefaceCache.loadTypeface(itemView.getContext(), itemView.getContext().getString(R.string.font_bold)));
            // displayName holds only the normalized name, so the span runs from 0 to its length
            // and the whole title is bold.
            int startIndex = displayName.indexOf(normalizedDisplayName);
            int endIndex = startIndex + normalizedDisplayName.length();
            boldTextBuilder.setSpan(typefaceSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(boldTextBuilder);
        }
        // The create date is passed in its string form to toUtcMillis, and that result goes to
        // formatRelativeTime for display.
        String time = DateTimeUtils.formatRelativeTime(DateTimeUtils.toUtcMillis(String.valueOf(message.getMessageCreateDate())));
        date.setText(time);
        // A new listener is set on each bind, so a click opens the message bound last; messages
        // that are neither video nor image do nothing. The cast throws ClassCastException if the
        // row's context is not an Activity.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.isVideo() || message.isImage()) {
                    FullScreenMessageActivity.start(message.getId(), (Activity) itemView.getContext());
                }
            }
        });
        // Both branches set visibility because recycled rows keep their previous state; INVISIBLE
        // keeps the divider's space in the layout.
        if (shouldHideDivider) {
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    // Turns "a;b;c" into "a, b, and c".
    private String joinNames(@NonNull String messageNames) {
        // A single name is returned unchanged. With two names, "a;b" gives "a, and b", because
        // every name but the last gets ", " appended.
        StringBuilder joined = new StringBuilder();
        String[] names = messageNames.split(";");
        if (names.length == 1) {
            joined.append(messageNames);
        } else {
            for (int i = 0; i < names.length; i++) {
                if (i < names.length - 1) {
                    joined.append(names[i]).append(", ");
                } else {
                    joined.append("and ").append(names[i]);
                }
            }
        }
        return joined.toString();
    }

}
