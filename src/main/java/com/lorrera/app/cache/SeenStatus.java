/*
 * Builds server calls that mark a message's media as seen or unseen for a given owner. Each call
 * runs on RemoteRepository's serial scheduler, logs a warning on failure and is cached, so later
 * subscribers replay the first result instead of sending the request again. Nothing is sent until
 * the returned Observable is subscribed.
 */
package com.lorrera.app.cache;

import android.support.annotation.NonNull;

import com.lorrera.app.Logger;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.models.VideoMetadata;

import rx.Observable;
import rx.functions.Action1;

public class SeenStatus {
  /**
   * Marks a message video as seen and returns the server call
   */
  public static Observable<Void> markAsSeen(String ownerContactId, String mediaId, double timeElapsedInMs) {
    return createMarkAsSeenObservable(ownerContactId, mediaId, timeElapsedInMs);
  }

  /**
   * Returns a server call to mark a message as unseen
   */
  public static Observable<Void> markAsUnseen(String ownerContactId, String mediaId) {
    return createMarkAsUnseenObservable(ownerContactId, mediaId);
  }

  @NonNull
  private static Observable<Void> createMarkAsSeenObservable(
      final String ownerContactId, final String mediaId, final double timeElapsedInMs) {
    return ApiClients.getService()
        .markSeen(ownerContactId, mediaId, VideoMetadata.create(timeElapsedInMs, true))
        .subscribeOn(RemoteRepository.serialScheduler)
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Logger.warn("Failed to markAsSeen as watched {}/{}", ownerContactId, mediaId);
          }
        })
        .cache();
  }

  @NonNull private static Observable<Void> createMarkAsUnseenObservable(
      final String ownerContactId,
      final String mediaId) {
    return ApiClients.getService()
        .markUnseen(mediaId, ownerContactId)
        .subscribeOn(RemoteRepository.serialScheduler)
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Logger.warn("Failed to markAsUnseen {}/{}", ownerContactId, mediaId);
          }
        })
        .cache();
  }
}
