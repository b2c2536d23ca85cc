package com.lorrera.app.bucket;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Adds the Moshi adapter. JSON names are the snake_case column names.
 */
final class BucketImpl extends BucketValue {

  BucketImpl(
      String id,
      String type,
      DateTime mostRecentActivityDate,
      String memberIds,
      String ownerContactId,
      String name,
      boolean muted,
      long memberCount,
      String seenMessageIds,
      String notSeenMessageIds,
      String msgOwnerId,
      String msgKeywords,
      String msgThumbnail,
      boolean msgSeen,
      String msgId,
      String oldestUnwatchedId,
      DateTime oldestUnwatchedDate,
      String oldestUnwatchedUrl,
      String oldestUnwatchedMimetype,
      String msgTranscription,
      DateTime createDate) {
    super(id, type, mostRecentActivityDate, memberIds, ownerContactId, name, muted, memberCount, seenMessageIds, notSeenMessageIds, msgOwnerId, msgKeywords, msgThumbnail, msgSeen, msgId, oldestUnwatchedId, oldestUnwatchedDate, oldestUnwatchedUrl, oldestUnwatchedMimetype, msgTranscription, createDate);
  }

  public static final class Adapter extends JsonAdapter<Bucket> {
    /**
     * A name's index here is its case number in fromJson; reorder both together.
     */
    private static final String[] NAMES = new String[] {"id", "type", "most_recent_activity_date", "member_ids", "owner_contact_id", "name", "muted", "member_count", "seen_message_ids", "not_seen_message_ids", "msg_owner_id", "msg_keywords", "msg_thumbnail", "msg_seen", "msg_id", "oldest_unwatched_id", "oldest_unwatched_date", "oldest_unwatched_url", "oldest_unwatched_mimetype", "msg_transcription", "create_date"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<String> typeAdapter;
    private final JsonAdapter<DateTime> mostRecentActivityDateAdapter;
    private final JsonAdapter<String> memberIdsAdapter;
    private final JsonAdapter<String> ownerContactIdAdapter;
    private final JsonAdapter<String> nameAdapter;
    private final JsonAdapter<Boolean> mutedAdapter;
    private final JsonAdapter<Long> memberCountAdapter;
    private final JsonAdapter<String> seenMessageIdsAdapter;
    private final JsonAdapter<String> notSeenMessageIdsAdapter;
    private final JsonAdapter<String> msgOwnerIdAdapter;
    private final JsonAdapter<String> msgKeywordsAdapter;
    private final JsonAdapter<String> msgThumbnailAdapter;
    private final JsonAdapter<Boolean> msgSeenAdapter;
    private final JsonAdapter<String> msgIdAdapter;
    private final JsonAdapter<String> oldestUnwatchedIdAdapter;
    private final JsonAdapter<DateTime> oldestUnwatchedDateAdapter;
    private final JsonAdapter<String> oldestUnwatchedUrlAdapter;
    private final JsonAdapter<String> oldestUnwatchedMimetypeAdapter;
    private final JsonAdapter<String> msgTranscriptionAdapter;
    private final JsonAdapter<DateTime> createDateAdapter;

    public Adapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.typeAdapter = moshi.adapter(String.class);
      this.mostRecentActivityDateAdapter = moshi.adapter(DateTime.class);
      this.memberIdsAdapter = moshi.adapter(String.class);
      this.ownerContactIdAdapter = moshi.adapter(String.class);
      this.nameAdapter = moshi.adapter(String.class);
      this.mutedAdapter = moshi.adapter(Boolean.TYPE);
      this.memberCountAdapter = moshi.adapter(Long.TYPE);
      this.seenMessageIdsAdapter = moshi.adapter(String.class);
      this.notSeenMessageIdsAdapter = moshi.adapter(String.class);
      this.msgOwnerIdAdapter = moshi.adapter(String.class);
      this.msgKeywordsAdapter = moshi.adapter(String.class);
      this.msgThumbnailAdapter = moshi.adapter(String.class);
      this.msgSeenAdapter = moshi.adapter(Boolean.TYPE);
      this.msgIdAdapter = moshi.adapter(String.class);
      this.oldestUnwatchedIdAdapter = moshi.adapter(String.class);
      this.oldestUnwatchedDateAdapter = moshi.adapter(DateTime.class);
      this.oldestUnwatchedUrlAdapter = moshi.adapter(String.class);
      this.oldestUnwatchedMimetypeAdapter = moshi.adapter(String.class);
      this.msgTranscriptionAdapter = moshi.adapter(String.class);
      this.createDateAdapter = moshi.adapter(DateTime.class);
    }

    @Override
    public Bucket fromJson(JsonReader reader) throws IOException {
      // Absent keys leave null, false or 0. A missing text or date column then makes the
      // BucketValue constructor throw, naming the first one.
      String id = null;
      String type = null;
      DateTime mostRecentActivityDate = null;
      String memberIds = null;
      String ownerContactId = null;
      String name = null;
      boolean muted = false;
      long memberCount = 0L;
      String seenMessageIds = null;
      String notSeenMessageIds = null;
      String msgOwnerId = null;
      String msgKeywords = null;
      String msgThumbnail = null;
      boolean msgSeen = false;
      String msgId = null;
      String oldestUnwatchedId = null;
      DateTime oldestUnwatchedDate = null;
      String oldestUnwatchedUrl = null;
      String oldestUnwatchedMimetype = null;
      String msgTranscription = null;
      DateTime createDate = null;
      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            id = idAdapter.fromJson(reader);
            break;
          }
          case 1: {
            type = typeAdapter.fromJson(reader);
            break;
          }
          case 2: {
            mostRecentActivityDate = mostRecentActivityDateAdapter.fromJson(reader);
            break;
          }
          case 3: {
            memberIds = memberIdsAdapter.fromJson(reader);
            break;
          }
          case 4: {
            ownerContactId = ownerContactIdAdapter.fromJson(reader);
            break;
          }
          case 5: {
            name = nameAdapter.fromJson(reader);
            break;
          }
          case 6: {
            muted = mutedAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 7: {
            memberCount = memberCountAdapter.fromJson(reader).longValue();
            break;
          }
          case 8: {
            seenMessageIds = seenMessageIdsAdapter.fromJson(reader);
            break;
          }
          case 9: {
            notSeenMessageIds = notSeenMessageIdsAdapter.fromJson(reader);
            break;
          }
          case 10: {
            msgOwnerId = msgOwnerIdAdapter.fromJson(reader);
            break;
          }
          case 11: {
            msgKeywords = msgKeywordsAdapter.fromJson(reader);
            break;
          }
          case 12: {
            msgThumbnail = msgThumbnailAdapter.fromJson(reader);
            break;
          }
          case 13: {
            msgSeen = msgSeenAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 14: {
            msgId = msgIdAdapter.fromJson(reader);
            break;
          }
          case 15: {
            oldestUnwatchedId = oldestUnwatchedIdAdapter.fromJson(reader);
            break;
          }
          case 16: {
            oldestUnwatchedDate = oldestUnwatchedDateAdapter.fromJson(reader);
            break;
          }
          case 17: {
            oldestUnwatchedUrl = oldestUnwatchedUrlAdapter.fromJson(reader);
            break;
          }
          case 18: {
            oldestUnwatchedMimetype = oldestUnwatchedMimetypeAdapter.fromJson(reader);
            break;
          }
          case 19: {
            msgTranscription = msgTranscriptionAdapter.fromJson(reader);
            break;
          }
          case 20: {
            createDate = createDateAdapter.fromJson(reader);
            break;
          }
          case -1: {
            // Unknown name, skip it.
            reader.skipName();
            reader.skipValue();
            break;
          }
        }
      }
      reader.endObject();
      return new BucketImpl(
          id,
          type,
          mostRecentActivityDate,
          memberIds,
          ownerContactId,
          name,
          muted,
          memberCount,
          seenMessageIds,
          notSeenMessageIds,
          msgOwnerId,
          msgKeywords,
          msgThumbnail,
          msgSeen,
          msgId,
          oldestUnwatchedId,
          oldestUnwatchedDate,
          oldestUnwatchedUrl,
          oldestUnwatchedMimetype,
          msgTranscription,
          createDate);
    }

    @Override
    public void toJson(JsonWriter writer, Bucket value) throws IOException {
      // Every column is non-null, so all of them are written.
      writer.beginObject();
      writer.name("id");
      idAdapter.toJson(writer, value.getId());
      writer.name("type");
      typeAdapter.toJson(writer, value.getType());
      writer.name("most_recent_activity_date");
      mostRecentActivityDateAdapter.toJson(writer, value.getMostRecentActivityDate());
      writer.name("member_ids");
      memberIdsAdapter.toJson(writer, value.getMemberIds());
      writer.name("owner_contact_id");
      ownerContactIdAdapter.toJson(writer, value.getOwnerContactId());
      writer.name("name");
      nameAdapter.toJson(writer, value.getName());
      writer.name("muted");
      mutedAdapter.toJson(writer, Boolean.valueOf(value.isMuted()));
      writer.name("member_count");
      memberCountAdapter.toJson(writer, Long.valueOf(value.getMemberCount()));
      writer.name("seen_message_ids");
      seenMessageIdsAdapter.toJson(writer, value.getSeenMessageIds());
      writer.name("not_seen_message_ids");
      notSeenMessageIdsAdapter.toJson(writer, value.getNotSeenMessageIds());
      writer.name("msg_owner_id");
      msgOwnerIdAdapter.toJson(writer, value.getMsgOwnerId());
      writer.name("msg_keywords");
      msgKeywordsAdapter.toJson(writer, value.getMsgKeywords());
      writer.name("msg_thumbnail");
      msgThumbnailAdapter.toJson(writer, value.getMsgThumbnail());
      writer.name("msg_seen");
      msgSeenAdapter.toJson(writer, Boolean.valueOf(value.isMsgSeen()));
      writer.name("msg_id");
      msgIdAdapter.toJson(writer, value.getMsgId());
      writer.name("oldest_unwatched_id");
      oldestUnwatchedIdAdapter.toJson(writer, value.getOldestUnwatchedId());
      writer.name("oldest_unwatched_date");
      oldestUnwatchedDateAdapter.toJson(writer, value.getOldestUnwatchedDate());
      writer.name("oldest_unwatched_url");
      oldestUnwatchedUrlAdapter.toJson(writer, value.getOldestUnwatchedUrl());
      writer.name("oldest_unwatched_mimetype");
      oldestUnwatchedMimetypeAdapter.toJson(writer, value.getOldestUnwatchedMimetype());
      writer.name("msg_transcription");
      msgTranscriptionAdapter.toJson(writer, value.getMsgTranscription());
      writer.name("create_date");
      createDateAdapter.toJson(writer, value.getCreateDate());
      writer.endObject();
    }
  }

}
