/*
 * Marker event for creating a group; it carries no data beyond its base event.
 */
package com.lorrera.app.mainpage.events;

import com.lorrera.app.events.BaseEvent;

public class CreateGroupEvent extends BaseEvent {
  /*intentionally blank*/
}
