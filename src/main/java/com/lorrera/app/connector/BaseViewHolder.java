/*
 * RecyclerView holder base that binds subclass ButterKnife fields to the item view when
 * constructed.
 */
package com.lorrera.app.connector;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    BaseViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
