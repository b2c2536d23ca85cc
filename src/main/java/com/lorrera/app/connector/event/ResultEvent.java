/*
 * Event carrying a resulting ConversationItem in a public final field assigned once by the
 * constructor.
 */
package com.lorrera.app.connector.event;

import com.lorrera.app.connector.ConversationItem;
import com.lorrera.app.events.BaseEvent;

public class ResultEvent extends BaseEvent {
    public final ConversationItem item;

    public ResultEvent(ConversationItem item) {
        this.item = item;
    }
}
