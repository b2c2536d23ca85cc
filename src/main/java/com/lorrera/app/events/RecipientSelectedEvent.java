package com.lorrera.app.events;

/**
 * Posted when a recipient row is selected or deselected. name is the id of the employee or group,
 * second tells that it is a group, first tells that it was selected (false: deselected).
 */
public class RecipientSelectedEvent extends BaseEvent {
    private final String name;
    private final boolean second;
    private final boolean first;

    public RecipientSelectedEvent(String name, boolean second, boolean first) {
        this.name = name;
        this.second = second;
        this.first = first;
    }

    public String getName() {
        return name;
    }

    public boolean isSecond() {
        return second;
    }

    public boolean isNotSecond() {
        return !second;
    }

    public boolean getFirst() {
        return first;
    }
}
