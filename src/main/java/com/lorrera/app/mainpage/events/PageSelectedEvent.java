/*
 * Event carrying a selected page position, fixed when the event is built.
 */
package com.lorrera.app.mainpage.events;

import com.lorrera.app.events.BaseEvent;

public class PageSelectedEvent extends BaseEvent {
  public final int position;

  public PageSelectedEvent(int position) {
    this.position = position;
  }
}
