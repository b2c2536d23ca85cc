/*
 * Binds the saves header row: ButterKnife fills title and subtitle, and bindCount shows either a
 * count or the empty-state strings.
 */
package com.lorrera.app.saves;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class SavesHeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    CustomFontTextView title;
    @BindView(R.id.subtitle)
    CustomFontTextView subtitle;

    SavesHeaderHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindCount(int count) {
        // For example, a count of 3 hides the title and shows "3 saves"; zero or a negative count
        // shows the empty-save texts instead.
        if (count > 0) {
            title.setVisibility(View.GONE);
            subtitle.setText(String.format("%d saves", count));
        } else {
            title.setText(R.string.empty_save_title);
            subtitle.setText(R.string.empty_save_subtitle);
        }
    }
}
