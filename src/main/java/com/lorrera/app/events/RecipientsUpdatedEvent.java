package com.lorrera.app.events;

/**
 * Posted when the list of possible recipients changed. Marker event with no payload.
 */
public class RecipientsUpdatedEvent extends BaseEvent {
}
