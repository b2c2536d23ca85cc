package com.lorrera.app.video.info;

/**
 * Posted when the thread with this id changed, so screens showing it refresh.
 */
public class ThreadUpdatedEvent extends com.lorrera.app.events.BaseEvent {
    public final String threadId;

    public ThreadUpdatedEvent(String threadId) {
        this.threadId = threadId;
    }
}
