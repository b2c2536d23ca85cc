package com.lorrera.app.events;

/**
 * Posted when the share sheet opens. Marker event with no payload.
 */
public class ShareSheetEvent extends BaseEvent {
}
