/*
 * Plain holder that only wraps a MessageAdapter row view.
 */
package com.lorrera.app.thread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class MessageViewHolder extends RecyclerView.ViewHolder {

  MessageViewHolder(View itemView) {
    super(itemView);
  }
}
