/*
 * Data-free event; its class alone marks a dismiss signal to handlers.
 */
package com.lorrera.app.connector.event;

import com.lorrera.app.events.BaseEvent;

public class DismissEvent extends BaseEvent {
}
