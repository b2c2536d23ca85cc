package com.lorrera.app.search.entries;

import com.lorrera.app.events.BaseEvent;

/**
 * Posted when a search entry is chosen; the main screen hides the keyboard on it. Marker event with
 * no payload.
 */
public class SearchEntry extends BaseEvent {
}
