/*
 * Serializes a message send request to and from a JSON object with fourteen fixed keys, through a
 * Moshi adapter nested in a class whose constructor only forwards its fourteen arguments upward.
 * When built, the adapter looks up one Moshi adapter per field. fromJson then fills local
 * variables by key and constructs AutoValue_SendMessageRequest, while toJson writes the fields
 * back in a fixed order. Six fields (groupIds, recipientIds, file, linkUrl, stickerPaths,
 * displayName) are written only when non-null; the other eight are always written.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

abstract class $AutoValue_SendMessageRequest extends $$AutoValue_SendMessageRequest {

  $AutoValue_SendMessageRequest(
      String id,
      String authorId,
      List<String> tags,
      List<String> groupIds,
      List<String> recipientIds,
      File file,
      FileType fileType,
      DateTime createdAt,
      Status status,
      String linkUrl,
      List<String> stickerPaths,
      String displayName,
      boolean addToSaves,
      String mentions) {
    super(id, authorId, tags, groupIds, recipientIds, file, fileType, createdAt, status, linkUrl, stickerPaths, displayName, addToSaves, mentions);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<SendMessageRequest> {
    /**
     * Each name's position is the case number fromJson switches on, so reordering or inserting a
     * name here without renumbering the cases sends values into the wrong fields.
     */
    private static final String[] NAMES = new String[]{"id", "authorId", "tags", "groupIds", "recipientIds", "file", "fileType", "createdAt", "status", "linkUrl", "stickerPaths", "displayName", "addToSaves", "mentions"};
    /**
     * Built once and shared by every adapter instance, so each key lookup reuses the same prepared
     * names.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<String> authorIdAdapter;
    private final JsonAdapter<List<String>> tagsAdapter;
    private final JsonAdapter<List<String>> groupIdsAdapter;
    private final JsonAdapter<List<String>> recipientIdsAdapter;
    private final JsonAdapter<File> fileAdapter;
    private final JsonAdapter<SendMessageRequest.FileType> fileTypeAdapter;
    private final JsonAdapter<DateTime> createdAtAdapter;
    private final JsonAdapter<SendMessageRequest.Status> statusAdapter;
    private final JsonAdapter<String> linkUrlAdapter;
    private final JsonAdapter<List<String>> stickerPathsAdapter;
    private final JsonAdapter<String> displayNameAdapter;
    private final JsonAdapter<Boolean> addToSavesAdapter;
    private final JsonAdapter<String> mentionsAdapter;

    /**
     * Each field's adapter is fetched from the given Moshi once here and reused for every read and
     * write. Moshi.adapter throws when it has no adapter for a type, so a missing adapter for
     * File, DateTime or either enum fails at construction rather than on the first message.
     */
    public MoshiJsonAdapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.authorIdAdapter = moshi.adapter(String.class);
      this.tagsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.groupIdsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.recipientIdsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.fileAdapter = moshi.adapter(File.class);
      this.fileTypeAdapter = moshi.adapter(SendMessageRequest.FileType.class);
      this.createdAtAdapter = moshi.adapter(DateTime.class);
      this.statusAdapter = moshi.adapter(SendMessageRequest.Status.class);
      this.linkUrlAdapter = moshi.adapter(String.class);
      this.stickerPathsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.displayNameAdapter = moshi.adapter(String.class);
      this.addToSavesAdapter = moshi.adapter(boolean.class);
      this.mentionsAdapter = moshi.adapter(String.class);
    }

    @Override
    public SendMessageRequest fromJson(JsonReader reader) throws IOException {
      // Any key absent from the input leaves its variable at these starting values (null for
      // objects, false for addToSaves), and those are what the constructor receives.
      String id = null;
      String authorId = null;
      List<String> tags = null;
      List<String> groupIds = null;
      List<String> recipientIds = null;
      File file = null;
      SendMessageRequest.FileType fileType = null;
      DateTime createdAt = null;
      SendMessageRequest.Status status = null;
      String linkUrl = null;
      List<String> stickerPaths = null;
      String displayName = null;
      boolean addToSaves = false;
      String mentions = null;
      reader.beginObject();
      while (reader.hasNext()) {
        // selectName returns the index of the matched name in NAMES, or -1 for a key that is not
        // listed.
        int _index = reader.selectName(OPTIONS);
        switch (_index) {
          case -1: {
            // Both the unknown name and its value must be consumed to keep the reader on the next
            // key; unrecognized fields are dropped without error.
            reader.skipName();
            reader.skipValue();

            break;
          }
          case 0: {
            // If a key repeats, each occurrence overwrites the variable, so the last value read
            // wins.
            id = idAdapter.fromJson(reader);

            break;
          }
          case 1: {
            authorId = authorIdAdapter.fromJson(reader);

            break;
          }
          case 2: {
            tags = tagsAdapter.fromJson(reader);

            break;
          }
          case 3: {
            groupIds = groupIdsAdapter.fromJson(reader);

            break;
          }
          case 4: {
            recipientIds = recipientIdsAdapter.fromJson(reader);

            break;
          }
          case 5: {
            file = fileAdapter.fromJson(reader);

            break;
          }
          case 6: {
            fileType = fileTypeAdapter.fromJson(reader);

            break;
          }
          case 7: {
            createdAt = createdAtAdapter.fromJson(reader);

            break;
          }
          case 8: {
            status = statusAdapter.fromJson(reader);

            break;
          }
          case 9: {
            linkUrl = linkUrlAdapter.fromJson(reader);

            break;
          }
          case 10: {
            stickerPaths = stickerPathsAdapter.fromJson(reader);

            break;
          }
          case 11: {
            displayName = displayNameAdapter.fromJson(reader);

            break;
          }
          case 12: {
            addToSaves = addToSavesAdapter.fromJson(reader);

            break;
          }
          case 13: {
            mentions = mentionsAdapter.fromJson(reader);

            break;
          }
          default: break;
        }
      }
      // The object is closed before construction so the reader is left just past it for any
      // enclosing parse.
      reader.endObject();
      return new AutoValue_SendMessageRequest(
          id,
          authorId,
          tags,
          groupIds,
          recipientIds,
          file,
          fileType,
          createdAt,
          status,
          linkUrl,
          stickerPaths,
          displayName,
          addToSaves,
          mentions
          );
    }

    @Override
    public void toJson(JsonWriter writer, SendMessageRequest value) throws IOException {
      writer.beginObject();
      // Keys are written in the same order as NAMES, though fromJson accepts them in any order.
      writer.name("id");
      idAdapter.toJson(writer, value.id());

      writer.name("authorId");
      authorIdAdapter.toJson(writer, value.authorId());

      writer.name("tags");
      tagsAdapter.toJson(writer, value.tags());

      // groupIds is written only when present: a null produces no key at all, and reading such
      // output leaves groupIds null again, so the value round-trips.
      if (value.groupIds() != null) {
      writer.name("groupIds");
      groupIdsAdapter.toJson(writer, value.groupIds());
      }

      if (value.recipientIds() != null) {
      writer.name("recipientIds");
      recipientIdsAdapter.toJson(writer, value.recipientIds());
      }

      if (value.file() != null) {
      writer.name("file");
      fileAdapter.toJson(writer, value.file());
      }

      // fileType, createdAt and status are written with no null check, their values passed
      // straight to their adapters.
      writer.name("fileType");
      fileTypeAdapter.toJson(writer, value.fileType());

      writer.name("createdAt");
      createdAtAdapter.toJson(writer, value.createdAt());

      writer.name("status");
      statusAdapter.toJson(writer, value.status());

      if (value.linkUrl() != null) {
      writer.name("linkUrl");
      linkUrlAdapter.toJson(writer, value.linkUrl());
      }

      if (value.stickerPaths() != null) {
      writer.name("stickerPaths");
      stickerPathsAdapter.toJson(writer, value.stickerPaths());
      }

      if (value.displayName() != null) {
      writer.name("displayName");
      displayNameAdapter.toJson(writer, value.displayName());
      }

      writer.name("addToSaves");
      // The boolean is boxed when handed to the Boolean adapter, so addToSaves always appears in
      // the output, false included.
      addToSavesAdapter.toJson(writer, value.addToSaves());

      writer.name("mentions");
      mentionsAdapter.toJson(writer, value.mentions());

      writer.endObject();
    }
  }

}
