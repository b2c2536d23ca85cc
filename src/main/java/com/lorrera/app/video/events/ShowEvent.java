/*
 * Carries no data; its type alone tells subscribers what happened.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class ShowEvent extends BaseEvent {
}
