/*
 * Marker event for the main page, with no data of its own.
 */
package com.lorrera.app.mainpage;

import com.lorrera.app.events.BaseEvent;

public class MainPageEvent extends BaseEvent {
  /*Intentionally blank*/
}
