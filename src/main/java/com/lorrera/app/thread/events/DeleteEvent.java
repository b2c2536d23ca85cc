/*
 * An event with no fields; receivers act on its type alone.
 */
package com.lorrera.app.thread.events;

import com.lorrera.app.events.BaseEvent;

public class DeleteEvent extends BaseEvent {
}
