/*
 * An event that carries a single non-null text label.
 */
package com.lorrera.app.views;

import android.support.annotation.NonNull;

import com.lorrera.app.events.BaseEvent;

class LabelItem extends BaseEvent {

  @NonNull public final String text;

  LabelItem(@NonNull String text) {
    this.text = text;
  }
}
