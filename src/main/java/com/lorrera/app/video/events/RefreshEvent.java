/*
 * Carries no data; subscribers distinguish it only by its type.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class RefreshEvent extends BaseEvent {
}
