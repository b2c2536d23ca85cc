/*
 * Wraps a row view whose fields and listeners are bound by ButterKnife; the viewType argument is
 * not used.
 */
package com.lorrera.app.video.recipient;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

class VideoRecipientMinimalViewHolder extends RecyclerView.ViewHolder {

    VideoRecipientMinimalViewHolder(View view, int viewType) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
