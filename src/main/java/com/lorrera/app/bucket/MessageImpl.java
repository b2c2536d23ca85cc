package com.lorrera.app.bucket;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Adds the Moshi adapter. JSON names are the column names.
 */
final class MessageImpl extends MessageValue {

  MessageImpl(
      String thread_id,
      String id,
      DateTime create_date,
      String default_thumbnail,
      String seen_by_ids,
      String mime_type,
      String organization,
      String owner_contact_id,
      String url,
      String public_media_url,
      String transcoded_url,
      String transcript_text,
      String transcript_keywords,
      boolean public_access_within_org,
      long seen_count,
      long anonymous_seen_count,
      boolean watched,
      String extras,
      DateTime message_create_date,
      float transcript_confidence,
      String transcript_subject,
      String transcript_status,
      DateTime cached_date,
      String download_group_id,
      String link_url,
      boolean saved_inflight,
      String reactions,
      String gif_url,
      String mentions) {
    super(thread_id, id, create_date, default_thumbnail, seen_by_ids, mime_type, organization, owner_contact_id, url, public_media_url, transcoded_url, transcript_text, transcript_keywords, public_access_within_org, seen_count, anonymous_seen_count, watched, extras, message_create_date, transcript_confidence, transcript_subject, transcript_status, cached_date, download_group_id, link_url, saved_inflight, reactions, gif_url, mentions);
  }

  public static final class MessageAdapter extends JsonAdapter<Message> {
    /**
     * A name's index here is its case number in fromJson; reorder both together.
     */
    private static final String[] NAMES = new String[] {"thread_id", "id", "create_date", "default_thumbnail", "seen_by_ids", "mime_type", "organization", "owner_contact_id", "url", "public_media_url", "transcoded_url", "transcript_text", "transcript_keywords", "public_access_within_org", "seen_count", "anonymous_seen_count", "watched", "extras", "message_create_date", "transcript_confidence", "transcript_subject", "transcript_status", "cached_date", "download_group_id", "link_url", "saved_inflight", "reactions", "gif_url", "mentions"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> thread_idAdapter;
    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<DateTime> create_dateAdapter;
    private final JsonAdapter<String> default_thumbnailAdapter;
    private final JsonAdapter<String> seen_by_idsAdapter;
    private final JsonAdapter<String> mime_typeAdapter;
    private final JsonAdapter<String> organizationAdapter;
    private final JsonAdapter<String> owner_contact_idAdapter;
    private final JsonAdapter<String> urlAdapter;
    private final JsonAdapter<String> public_media_urlAdapter;
    private final JsonAdapter<String> transcoded_urlAdapter;
    private final JsonAdapter<String> transcript_textAdapter;
    private final JsonAdapter<String> transcript_keywordsAdapter;
    private final JsonAdapter<Boolean> public_access_within_orgAdapter;
    private final JsonAdapter<Long> seen_countAdapter;
    private final JsonAdapter<Long> anonymous_seen_countAdapter;
    private final JsonAdapter<Boolean> watchedAdapter;
    private final JsonAdapter<String> extrasAdapter;
    private final JsonAdapter<DateTime> message_create_dateAdapter;
    private final JsonAdapter<Float> transcript_confidenceAdapter;
    private final JsonAdapter<String> transcript_subjectAdapter;
    private final JsonAdapter<String> transcript_statusAdapter;
    private final JsonAdapter<DateTime> cached_dateAdapter;
    private final JsonAdapter<String> download_group_idAdapter;
    private final JsonAdapter<String> link_urlAdapter;
    private final JsonAdapter<Boolean> saved_inflightAdapter;
    private final JsonAdapter<String> reactionsAdapter;
    private final JsonAdapter<String> gif_urlAdapter;
    private final JsonAdapter<String> mentionsAdapter;

    public MessageAdapter(Moshi moshi) {
      this.thread_idAdapter = moshi.adapter(String.class);
      this.idAdapter = moshi.adapter(String.class);
      this.create_dateAdapter = moshi.adapter(DateTime.class);
      this.default_thumbnailAdapter = moshi.adapter(String.class);
      this.seen_by_idsAdapter = moshi.adapter(String.class);
      this.mime_typeAdapter = moshi.adapter(String.class);
      this.organizationAdapter = moshi.adapter(String.class);
      this.owner_contact_idAdapter = moshi.adapter(String.class);
      this.urlAdapter = moshi.adapter(String.class);
      this.public_media_urlAdapter = moshi.adapter(String.class);
      this.transcoded_urlAdapter = moshi.adapter(String.class);
      this.transcript_textAdapter = moshi.adapter(String.class);
      this.transcript_keywordsAdapter = moshi.adapter(String.class);
      this.public_access_within_orgAdapter = moshi.adapter(Boolean.TYPE);
      this.seen_countAdapter = moshi.adapter(Long.TYPE);
      this.anonymous_seen_countAdapter = moshi.adapter(Long.TYPE);
      this.watchedAdapter = moshi.adapter(Boolean.TYPE);
      this.extrasAdapter = moshi.adapter(String.class);
      this.message_create_dateAdapter = moshi.adapter(DateTime.class);
      this.transcript_confidenceAdapter = moshi.adapter(Float.TYPE);
      this.transcript_subjectAdapter = moshi.adapter(String.class);
      this.transcript_statusAdapter = moshi.adapter(String.class);
      this.cached_dateAdapter = moshi.adapter(DateTime.class);
      this.download_group_idAdapter = moshi.adapter(String.class);
      this.link_urlAdapter = moshi.adapter(String.class);
      this.saved_inflightAdapter = moshi.adapter(Boolean.TYPE);
      this.reactionsAdapter = moshi.adapter(String.class);
      this.gif_urlAdapter = moshi.adapter(String.class);
      this.mentionsAdapter = moshi.adapter(String.class);
    }

    @Override
    public Message fromJson(JsonReader reader) throws IOException {
      // Absent keys leave null, false or 0. A missing text or date column then makes the
      // MessageValue constructor throw, naming the first one.
      String thread_id = null;
      String id = null;
      DateTime create_date = null;
      String default_thumbnail = null;
      String seen_by_ids = null;
      String mime_type = null;
      String organization = null;
      String owner_contact_id = null;
      String url = null;
      String public_media_url = null;
      String transcoded_url = null;
      String transcript_text = null;
      String transcript_keywords = null;
      boolean public_access_within_org = false;
      long seen_count = 0L;
      long anonymous_seen_count = 0L;
      boolean watched = false;
      String extras = null;
      DateTime message_create_date = null;
      float transcript_confidence = 0f;
      String transcript_subject = null;
      String transcript_status = null;
      DateTime cached_date = null;
      String download_group_id = null;
      String link_url = null;
      boolean saved_inflight = false;
      String reactions = null;
      String gif_url = null;
      String mentions = null;
      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            thread_id = thread_idAdapter.fromJson(reader);
            break;
          }
          case 1: {
            id = idAdapter.fromJson(reader);
            break;
          }
          case 2: {
            create_date = create_dateAdapter.fromJson(reader);
            break;
          }
          case 3: {
            default_thumbnail = default_thumbnailAdapter.fromJson(reader);
            break;
          }
          case 4: {
            seen_by_ids = seen_by_idsAdapter.fromJson(reader);
            break;
          }
          case 5: {
            mime_type = mime_typeAdapter.fromJson(reader);
            break;
          }
          case 6: {
            organization = organizationAdapter.fromJson(reader);
            break;
          }
          case 7: {
            owner_contact_id = owner_contact_idAdapter.fromJson(reader);
            break;
          }
          case 8: {
            url = urlAdapter.fromJson(reader);
            break;
          }
          case 9: {
            public_media_url = public_media_urlAdapter.fromJson(reader);
            break;
          }
          case 10: {
            transcoded_url = transcoded_urlAdapter.fromJson(reader);
            break;
          }
          case 11: {
            transcript_text = transcript_textAdapter.fromJson(reader);
            break;
          }
          case 12: {
            transcript_keywords = transcript_keywordsAdapter.fromJson(reader);
            break;
          }
          case 13: {
            public_access_within_org = public_access_within_orgAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 14: {
            seen_count = seen_countAdapter.fromJson(reader).longValue();
            break;
          }
          case 15: {
            anonymous_seen_count = anonymous_seen_countAdapter.fromJson(reader).longValue();
            break;
          }
          case 16: {
            watched = watchedAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 17: {
            extras = extrasAdapter.fromJson(reader);
            break;
          }
          case 18: {
            message_create_date = message_create_dateAdapter.fromJson(reader);
            break;
          }
          case 19: {
            transcript_confidence = transcript_confidenceAdapter.fromJson(reader).floatValue();
            break;
          }
          case 20: {
            transcript_subject = transcript_subjectAdapter.fromJson(reader);
            break;
          }
          case 21: {
            transcript_status = transcript_statusAdapter.fromJson(reader);
            break;
          }
          case 22: {
            cached_date = cached_dateAdapter.fromJson(reader);
            break;
          }
          case 23: {
            download_group_id = download_group_idAdapter.fromJson(reader);
            break;
          }
          case 24: {
            link_url = link_urlAdapter.fromJson(reader);
            break;
          }
          case 25: {
            saved_inflight = saved_inflightAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 26: {
            reactions = reactionsAdapter.fromJson(reader);
            break;
          }
          case 27: {
            gif_url = gif_urlAdapter.fromJson(reader);
            break;
          }
          case 28: {
            mentions = mentionsAdapter.fromJson(reader);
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
      return new MessageImpl(
          thread_id,
          id,
          create_date,
          default_thumbnail,
          seen_by_ids,
          mime_type,
          organization,
          owner_contact_id,
          url,
          public_media_url,
          transcoded_url,
          transcript_text,
          transcript_keywords,
          public_access_within_org,
          seen_count,
          anonymous_seen_count,
          watched,
          extras,
          message_create_date,
          transcript_confidence,
          transcript_subject,
          transcript_status,
          cached_date,
          download_group_id,
          link_url,
          saved_inflight,
          reactions,
          gif_url,
          mentions);
    }

    @Override
    public void toJson(JsonWriter writer, Message value) throws IOException {
      // Every column is non-null, so all of them are written.
      writer.beginObject();
      writer.name("thread_id");
      thread_idAdapter.toJson(writer, value.getThreadId());
      writer.name("id");
      idAdapter.toJson(writer, value.getId());
      writer.name("create_date");
      create_dateAdapter.toJson(writer, value.getCreateDate());
      writer.name("default_thumbnail");
      default_thumbnailAdapter.toJson(writer, value.getDefaultThumbnail());
      writer.name("seen_by_ids");
      seen_by_idsAdapter.toJson(writer, value.getSeenByIds());
      writer.name("mime_type");
      mime_typeAdapter.toJson(writer, value.getMimeType());
      writer.name("organization");
      organizationAdapter.toJson(writer, value.getOrganization());
      writer.name("owner_contact_id");
      owner_contact_idAdapter.toJson(writer, value.getOwnerContactId());
      writer.name("url");
      urlAdapter.toJson(writer, value.getUrl());
      writer.name("public_media_url");
      public_media_urlAdapter.toJson(writer, value.getPublicMediaUrl());
      writer.name("transcoded_url");
      transcoded_urlAdapter.toJson(writer, value.getTranscodedUrl());
      writer.name("transcript_text");
      transcript_textAdapter.toJson(writer, value.getTranscriptText());
      writer.name("transcript_keywords");
      transcript_keywordsAdapter.toJson(writer, value.getTranscriptKeywords());
      writer.name("public_access_within_org");
      public_access_within_orgAdapter.toJson(writer, Boolean.valueOf(value.getPublicAccessWithinOrg()));
      writer.name("seen_count");
      seen_countAdapter.toJson(writer, Long.valueOf(value.getSeenCount()));
      writer.name("anonymous_seen_count");
      anonymous_seen_countAdapter.toJson(writer, Long.valueOf(value.getAnonymousSeenCount()));
      writer.name("watched");
      watchedAdapter.toJson(writer, Boolean.valueOf(value.getWatched()));
      writer.name("extras");
      extrasAdapter.toJson(writer, value.getExtras());
      writer.name("message_create_date");
      message_create_dateAdapter.toJson(writer, value.getMessageCreateDate());
      writer.name("transcript_confidence");
      transcript_confidenceAdapter.toJson(writer, Float.valueOf(value.getTranscriptConfidence()));
      writer.name("transcript_subject");
      transcript_subjectAdapter.toJson(writer, value.getTranscriptSubject());
      writer.name("transcript_status");
      transcript_statusAdapter.toJson(writer, value.getTranscriptStatus());
      writer.name("cached_date");
      cached_dateAdapter.toJson(writer, value.getCachedDate());
      writer.name("download_group_id");
      download_group_idAdapter.toJson(writer, value.getDownloadGroupId());
      writer.name("link_url");
      link_urlAdapter.toJson(writer, value.getLinkUrl());
      writer.name("saved_inflight");
      saved_inflightAdapter.toJson(writer, Boolean.valueOf(value.getSavedInflight()));
      writer.name("reactions");
      reactionsAdapter.toJson(writer, value.getReactions());
      writer.name("gif_url");
      gif_urlAdapter.toJson(writer, value.getGifUrl());
      writer.name("mentions");
      mentionsAdapter.toJson(writer, value.getMentions());
      writer.endObject();
    }
  }

}
