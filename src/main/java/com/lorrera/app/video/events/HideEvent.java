/*
 * Carries no data; subscribers recognise it by its type alone.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class HideEvent extends BaseEvent {
}
