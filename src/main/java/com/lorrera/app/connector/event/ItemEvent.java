/*
 * Event carrying a ConversationItem set at construction and read back through getItem, with no
 * setter.
 */
package com.lorrera.app.connector.event;

import com.lorrera.app.connector.ConversationItem;
import com.lorrera.app.events.BaseEvent;

public class ItemEvent extends BaseEvent {
    private ConversationItem item;

    public ItemEvent(ConversationItem item) {
        this.item = item;
    }

    public ConversationItem getItem() {
        return item;
    }
}
