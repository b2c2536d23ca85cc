/*
 * Converts Video values to and from JSON with Moshi. The outer abstract class only passes its
 * twenty fields up to its superclass constructor, and the nested MoshiJsonAdapter does the
 * conversion. The adapter's constructor asks the Moshi instance for one delegate adapter per
 * field. fromJson collects each field into a local, picked by the position of its JSON name in
 * NAMES, and then builds an AutoValue_Video from the locals. toJson walks the same fields in the
 * same order and leaves out null values, except for id and the primitive publicAccessWithinOrg.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

@SuppressWarnings("all")
abstract class $AutoValue_Video extends $$AutoValue_Video {
  $AutoValue_Video(
      String id,
      String organization,
      String ownerContactId,
      String mimeType,
      String url,
      String transcodedUrl,
      String publicMediaUrl,
      String defaultThumbnail,
      String gifAnim,
      boolean publicAccessWithinOrg,
      DateTime createDate,
      DateTime messageCreateDate,
      Transcript transcript,
      List<String> tags,
      List<String> sharedWith,
      Boolean watched,
      List<Map<String, Object>> links,
      Map<String, WatchStatus> watchStatusInfoForWatchers,
      List<Reaction> reactions,
      List<Mention> mentions) {
    super(id, organization, ownerContactId, mimeType, url, transcodedUrl, publicMediaUrl, defaultThumbnail, gifAnim, publicAccessWithinOrg, createDate, messageCreateDate, transcript, tags, sharedWith, watched, links, watchStatusInfoForWatchers, reactions, mentions);
  }
  /**
   * Its only state is the final delegate adapters set in the constructor, so one instance can
   * serve many reads and writes.
   */
  public static final class MoshiJsonAdapter extends JsonAdapter<Video> {
    /**
     * The index of each name here is the case number fromJson switches on: 0 is id and 19 is
     * mentions. Inserting or reordering a name means renumbering every case after it.
     */
    private static final String[] NAMES = new String[] {"id", "organization", "ownerContactId", "mimeType", "url", "transcodedUrl", "publicMediaUrl", "defaultThumbnail", "gifAnim", "publicAccessWithinOrg", "createDate", "messageCreateDate", "transcript", "tags", "sharedWith", "watched", "links", "watchStatusInfoForWatchers", "reactions", "mentions"};
    /**
     * Built once from NAMES so that selectName can match each key against the list and return its
     * index, or -1 for a key that is not listed.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<String> organizationAdapter;
    private final JsonAdapter<String> ownerContactIdAdapter;
    private final JsonAdapter<String> mimeTypeAdapter;
    private final JsonAdapter<String> urlAdapter;
    private final JsonAdapter<String> transcodedUrlAdapter;
    private final JsonAdapter<String> publicMediaUrlAdapter;
    private final JsonAdapter<String> defaultThumbnailAdapter;
    private final JsonAdapter<String> gifAnimAdapter;
    private final JsonAdapter<Boolean> publicAccessWithinOrgAdapter;
    private final JsonAdapter<DateTime> createDateAdapter;
    private final JsonAdapter<DateTime> messageCreateDateAdapter;
    private final JsonAdapter<Transcript> transcriptAdapter;
    private final JsonAdapter<List<String>> tagsAdapter;
    private final JsonAdapter<List<String>> sharedWithAdapter;
    private final JsonAdapter<Boolean> watchedAdapter;
    private final JsonAdapter<List<Map<String, Object>>> linksAdapter;
    private final JsonAdapter<Map<String, WatchStatus>> watchStatusInfoForWatchersAdapter;
    private final JsonAdapter<List<Reaction>> reactionsAdapter;
    private final JsonAdapter<List<Mention>> mentionsAdapter;

    /**
     * Each delegate is resolved once, here, rather than on every read. The Moshi instance must be
     * able to supply adapters for DateTime, Transcript, WatchStatus, Reaction and Mention, or
     * moshi.adapter throws and no adapter is built.
     */
    public MoshiJsonAdapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.organizationAdapter = moshi.adapter(String.class);
      this.ownerContactIdAdapter = moshi.adapter(String.class);
      this.mimeTypeAdapter = moshi.adapter(String.class);
      this.urlAdapter = moshi.adapter(String.class);
      this.transcodedUrlAdapter = moshi.adapter(String.class);
      this.publicMediaUrlAdapter = moshi.adapter(String.class);
      this.defaultThumbnailAdapter = moshi.adapter(String.class);
      this.gifAnimAdapter = moshi.adapter(String.class);
      // Boolean.TYPE requests the primitive boolean adapter to match the primitive field, while
      // watched below uses Boolean.class because it is boxed and may be null.
      this.publicAccessWithinOrgAdapter = moshi.adapter(Boolean.TYPE);
      this.createDateAdapter = moshi.adapter(DateTime.class);
      this.messageCreateDateAdapter = moshi.adapter(DateTime.class);
      this.transcriptAdapter = moshi.adapter(Transcript.class);
      // newParameterizedType builds the List<String> type, so Moshi returns a collection adapter
      // whose elements go through its String adapter.
      this.tagsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.sharedWithAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.watchedAdapter = moshi.adapter(Boolean.class);
      // A list of string-keyed maps with Object values, so each entry's values come back in
      // whatever form Moshi's Object adapter gives them.
      this.linksAdapter = moshi.adapter(Types.newParameterizedType(List.class, Types.newParameterizedType(Map.class, String.class, Object.class)));
      this.watchStatusInfoForWatchersAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, WatchStatus.class));
      this.reactionsAdapter = moshi.adapter(Types.newParameterizedType(List.class, Reaction.class));
      this.mentionsAdapter = moshi.adapter(Types.newParameterizedType(List.class, Mention.class));
    }

    /**
     * Every local starts as null, or false for the primitive, so a key absent from the JSON leaves
     * that default. A key that appears twice keeps its last value, because each case simply
     * overwrites its local.
     */
    @Override
    public Video fromJson(JsonReader reader) throws IOException {
      String id = null;
      String organization = null;
      String ownerContactId = null;
      String mimeType = null;
      String url = null;
      String transcodedUrl = null;
      String publicMediaUrl = null;
      String defaultThumbnail = null;
      String gifAnim = null;
      // A primitive cannot be null, so a missing publicAccessWithinOrg key reads as false.
      boolean publicAccessWithinOrg = false;
      DateTime createDate = null;
      DateTime messageCreateDate = null;
      Transcript transcript = null;
      List<String> tags = null;
      List<String> sharedWith = null;
      Boolean watched = null;
      List<Map<String, Object>> links = null;
      Map<String, WatchStatus> watchStatusInfoForWatchers = null;
      List<Reaction> reactions = null;
      List<Mention> mentions = null;

      // The reader must be positioned at the start of a JSON object, or beginObject throws before
      // any field is read.
      reader.beginObject();
      while (reader.hasNext()) {
        // On a match, selectName consumes the key and returns its NAMES index, so the case only
        // has to read the value.
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            id = idAdapter.fromJson(reader);
            break;
          }
          case 1: {
            organization = organizationAdapter.fromJson(reader);
            break;
          }
          case 2: {
            ownerContactId = ownerContactIdAdapter.fromJson(reader);
            break;
          }
          case 3: {
            mimeType = mimeTypeAdapter.fromJson(reader);
            break;
          }
          case 4: {
            url = urlAdapter.fromJson(reader);
            break;
          }
          case 5: {
            transcodedUrl = transcodedUrlAdapter.fromJson(reader);
            break;
          }
          case 6: {
            publicMediaUrl = publicMediaUrlAdapter.fromJson(reader);
            break;
          }
          case 7: {
            defaultThumbnail = defaultThumbnailAdapter.fromJson(reader);
            break;
          }
          case 8: {
            gifAnim = gifAnimAdapter.fromJson(reader);
            break;
          }
          case 9: {
            publicAccessWithinOrg = publicAccessWithinOrgAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 10: {
            createDate = createDateAdapter.fromJson(reader);
            break;
          }
          case 11: {
            messageCreateDate = messageCreateDateAdapter.fromJson(reader);
            break;
          }
          case 12: {
            transcript = transcriptAdapter.fromJson(reader);
            break;
          }
          case 13: {
            tags = tagsAdapter.fromJson(reader);
            break;
          }
          case 14: {
            sharedWith = sharedWithAdapter.fromJson(reader);
            break;
          }
          case 15: {
            watched = watchedAdapter.fromJson(reader);
            break;
          }
          case 16: {
            links = linksAdapter.fromJson(reader);
            break;
          }
          case 17: {
            watchStatusInfoForWatchers = watchStatusInfoForWatchersAdapter.fromJson(reader);
            break;
          }
          case 18: {
            reactions = reactionsAdapter.fromJson(reader);
            break;
          }
          case 19: {
            mentions = mentionsAdapter.fromJson(reader);
            break;
          }
          // On -1 the key is still unread, so nextName consumes it and skipValue discards its
          // value, whole, even when that value is a nested object or array.
          case -1: {
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
          }
        }
      }
      // Consumes the closing brace. Without it the reader would be left inside this object for
      // whoever reads next.
      reader.endObject();
      // The arguments follow the superclass parameter order. Several neighbours are Strings, so
      // swapping two of them would still compile and would silently mix up the fields.
      return new AutoValue_Video(
          id,
          organization,
          ownerContactId,
          mimeType,
          url,
          transcodedUrl,
          publicMediaUrl,
          defaultThumbnail,
          gifAnim,
          publicAccessWithinOrg,
          createDate,
          messageCreateDate,
          transcript,
          tags,
          sharedWith,
          watched,
          links,
          watchStatusInfoForWatchers,
          reactions,
          mentions);
    }

    /**
     * Keys are written in the same order as NAMES. A field whose value is null gets no key, which
     * reads back as null anyway, since that is fromJson's default.
     */
    @Override
    public void toJson(JsonWriter writer, Video object) throws IOException {
      writer.beginObject();
      // id is written without a null check, unlike the optional fields that follow it.
      writer.name("id");
      idAdapter.toJson(writer, object.id());
      if (object.organization() != null) {
        writer.name("organization");
        organizationAdapter.toJson(writer, object.organization());
      }
      if (object.ownerContactId() != null) {
        writer.name("ownerContactId");
        ownerContactIdAdapter.toJson(writer, object.ownerContactId());
      }
      if (object.mimeType() != null) {
        writer.name("mimeType");
        mimeTypeAdapter.toJson(writer, object.mimeType());
      }
      if (object.url() != null) {
        writer.name("url");
        urlAdapter.toJson(writer, object.url());
      }
      if (object.transcodedUrl() != null) {
        writer.name("transcodedUrl");
        transcodedUrlAdapter.toJson(writer, object.transcodedUrl());
      }
      if (object.publicMediaUrl() != null) {
        writer.name("publicMediaUrl");
        publicMediaUrlAdapter.toJson(writer, object.publicMediaUrl());
      }
      if (object.defaultThumbnail() != null) {
        writer.name("defaultThumbnail");
        defaultThumbnailAdapter.toJson(writer, object.defaultThumbnail());
      }
      if (object.gifAnim() != null) {
        writer.name("gifAnim");
        gifAnimAdapter.toJson(writer, object.gifAnim());
      }
      // Always written, because a primitive has no absent state. It is boxed with Boolean.valueOf
      // to fit the Boolean-typed delegate.
      writer.name("publicAccessWithinOrg");
      publicAccessWithinOrgAdapter.toJson(writer, Boolean.valueOf(object.publicAccessWithinOrg()));
      if (object.createDate() != null) {
        writer.name("createDate");
        createDateAdapter.toJson(writer, object.createDate());
      }
      if (object.messageCreateDate() != null) {
        writer.name("messageCreateDate");
        messageCreateDateAdapter.toJson(writer, object.messageCreateDate());
      }
      if (object.transcript() != null) {
        writer.name("transcript");
        transcriptAdapter.toJson(writer, object.transcript());
      }
      if (object.tags() != null) {
        writer.name("tags");
        tagsAdapter.toJson(writer, object.tags());
      }
      if (object.sharedWith() != null) {
        writer.name("sharedWith");
        sharedWithAdapter.toJson(writer, object.sharedWith());
      }
      // watched is boxed, so null is skipped while false is still written. Those are two different
      // outcomes on the wire.
      if (object.watched() != null) {
        writer.name("watched");
        watchedAdapter.toJson(writer, object.watched());
      }
      if (object.links() != null) {
        writer.name("links");
        linksAdapter.toJson(writer, object.links());
      }
      if (object.watchStatusInfoForWatchers() != null) {
        writer.name("watchStatusInfoForWatchers");
        watchStatusInfoForWatchersAdapter.toJson(writer, object.watchStatusInfoForWatchers());
      }
      if (object.reactions() != null) {
        writer.name("reactions");
        reactionsAdapter.toJson(writer, object.reactions());
      }
      if (object.mentions() != null) {
        writer.name("mentions");
        mentionsAdapter.toJson(writer, object.mentions());
      }
      writer.endObject();
    }
  }
}
