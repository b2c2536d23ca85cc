package com.lorrera.app.api;

import rx.Scheduler;

/**
 * Schedulers for API calls.
 */
public class ApiSchedulers {

    /**
     * The same pool as RemoteRepository.networkScheduler.
     */
    public static final Scheduler network = RemoteRepository.networkScheduler;
}
