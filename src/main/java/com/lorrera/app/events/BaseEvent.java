package com.lorrera.app.events;

/**
 * Root type of everything posted on the app's EventBus. It carries nothing itself; subscribers
 * tell events apart by their subclass.
 */
public class BaseEvent {
}
