/*
 * An RxJava subscriber that records each emission and error with CrashReporter under a tag built
 * once from a source object or class plus an optional message. onError also logs through Logger,
 * and completion does nothing.
 */
package com.lorrera.app.bus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crash.reporting.CrashReporter;
import com.lorrera.app.Logger;

import rx.Subscriber;

public class LoggingSubscriber<T> extends Subscriber<T> {
    private final Object source;
    private final String tag;

    public LoggingSubscriber(@NonNull Object source) {
        this.source = source;
        this.tag = buildTag(source, null);
    }

    public LoggingSubscriber(@NonNull Object source, @NonNull String msg) {
        this.source = source;
        this.tag = buildTag(source, msg);
    }

    private static String buildTag(@NonNull Object source, @Nullable String msg) {
        String className;
        // A Class passed as source names itself, so a static caller passing InviteActivity.class
        // gets "InviteActivity: " rather than "Class: ".
        if (source instanceof Class) {
            className = ((Class) source).getSimpleName();
        } else {
            className = source.getClass().getSimpleName();
        }
        // The ": " separator is always appended, so a null msg yields a tag such as "EventBus: ".
        className += ": ";
        if (null != msg) {
            className += msg;
        }
        return className;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Wrapping keeps the tag in the reported message while e is kept as the cause.
        CrashReporter.report(new RuntimeException("(onError) " + tag, e));
        Logger.error("(onError) " + tag, e);
    }

    @Override
    public void onNext(T t) {
        // A null emission is logged as "null" instead of calling getClass on it.
        String logClass = t != null ? t.getClass().getSimpleName() : "null";
        CrashReporter.report("(onNext) " + tag + ": " + logClass);
    }
}
