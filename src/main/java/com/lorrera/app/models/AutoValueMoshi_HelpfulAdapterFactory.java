/*
 * Supplies Moshi with JSON adapters for a fixed set of model types. create compares the requested
 * type with each listed class and returns that class's own adapter wrapped with nullSafe. For any
 * other type, or for a request that carries annotations, it returns null so Moshi moves on to its
 * next factory. Each adapter is built from the Moshi instance passed in, so a model adapter can
 * ask that same instance for its field adapters, including ones this factory serves.
 */
package com.lorrera.app.models;

import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.saves.MediaSave;
import com.lorrera.app.slack.models.Profile;
import com.lorrera.app.slack.models.SlackToken;
import com.lorrera.app.slack.models.SlackUser;
import com.lorrera.app.slack.models.SlackUserListMain;
import com.lorrera.app.video.info.ArchivedAt;
import com.lorrera.app.video.info.MuteUntil;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public final class AutoValueMoshi_HelpfulAdapterFactory extends HelpfulAdapterFactory {
  @Override
  public JsonAdapter<?> create(
      Type type,
      Set<? extends Annotation> annotations,
      Moshi moshi) {
    // A non-empty set means a qualified adapter was requested. None of the adapters below handle
    // qualifiers, so the request is declined.
    if (!annotations.isEmpty()) return null;
    // Class.equals matches only this exact class. A parameterized type or a subclass never matches
    // and ends up at the final null.
    if (type.equals(MuteUntil.class)) {
      // nullSafe reads a JSON null as Java null and writes a null value as JSON null without
      // calling the wrapped adapter.
      return MuteUntil.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(ArchivedAt.class)) {
      return ArchivedAt.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(Link.class)) {
      return Link.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(InvitableContact.class)) {
      return InvitableContact.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(SendMessageRequest.class)) {
      return SendMessageRequest.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(ThreadReminder.class)) {
      return ThreadReminder.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(ThreadsResponse.class)) {
      return ThreadsResponse.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(ThreadSummary.class)) {
      return ThreadSummary.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(Video.class)) {
      return Video.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(Reaction.class)) {
      return Reaction.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(InviteStatus.class)) {
      return InviteStatus.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(VideoGroup.class)) {
      return VideoGroup.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(Transcript.class)) {
      return Transcript.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(WatchStatus.class)) {
      return WatchStatus.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(MediaReactionType.class)) {
      return MediaReactionType.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(VideoWatchStatus.class)) {
      return VideoWatchStatus.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(VideoBucket.class)) {
      return VideoBucket.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(MediaReaction.class)) {
      return MediaReaction.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(Mention.class)) {
      return Mention.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(VideoMetadata.class)) {
      return VideoMetadata.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(NotificationSetting.class)) {
      return NotificationSetting.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(ContactMapping.class)) {
      return ContactMapping.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(MediaSave.class)) {
      return MediaSave.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(Profile.class)) {
      return Profile.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(SlackUserListMain.class)) {
      return SlackUserListMain.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(SlackUser.class)) {
      return SlackUser.jsonAdapter(moshi).nullSafe();
    }
    if (type.equals(SlackToken.class)) {
      return SlackToken.jsonAdapter(moshi).nullSafe();
    }
    // Message and Bucket build their adapters through createAdapter and createLoader rather than
    // jsonAdapter; each result is still wrapped with nullSafe.
    if (type.equals(Message.class)) {
      return Message.createAdapter(moshi).nullSafe();
    }
    if (type.equals(Bucket.class)) {
      return Bucket.createLoader(moshi).nullSafe();
    }
    // Null signals that this factory does not handle the type.
    return null;
  }
}
