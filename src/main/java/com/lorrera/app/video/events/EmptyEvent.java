/*
 * Carries no data; only its type distinguishes it from other events.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class EmptyEvent extends BaseEvent {
}
