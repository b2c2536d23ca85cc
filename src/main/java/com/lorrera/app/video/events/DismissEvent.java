/*
 * Carries no data; subscribers tell it apart only by its type.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class DismissEvent extends BaseEvent {
}
