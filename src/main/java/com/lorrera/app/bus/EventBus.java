/*
 * Holds one process-wide RxJava PublishSubject that relays BaseEvent objects from post to whoever
 * subscribes through getObservable. A PublishSubject delivers only to current subscribers,
 * synchronously on the posting thread, and each post first records the event's class name with
 * CrashReporter.
 */
package com.lorrera.app.bus;

import com.crash.reporting.CrashReporter;
import com.lorrera.app.Logger;
import com.lorrera.app.events.BaseEvent;

import rx.Observable;
import rx.exceptions.OnErrorNotImplementedException;
import rx.subjects.PublishSubject;

public class EventBus {
    private static final EventBus instance = new EventBus();

    private final PublishSubject<BaseEvent> subject;

    private EventBus() {
        subject = PublishSubject.create();
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void post(BaseEvent o) {
        CrashReporter.report("Sending event type: " + o.getClass().getSimpleName());
        try {
            subject.onNext(o);
        } catch (OnErrorNotImplementedException e) {
            Logger.error("Failed to publish event", e);
        }
    }

    public Observable<BaseEvent> getObservable() {
        return subject;
    }
}
