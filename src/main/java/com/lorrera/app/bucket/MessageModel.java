/*
 * Defines the SQLite table that holds messages, the statements that create and extend it, and
 * every read and write on it, with rows mapped to a caller-chosen model type. MessageQueries holds
 * a MessageCreator and three DateTime adapters. It builds query text with ?N placeholders and
 * hands out MessageMapper instances, which rebuild a row by column index through that creator.
 * MessageValues fills ContentValues from the same column constants. The compiled-statement classes
 * bind the same columns by position onto precompiled SQL. In all of these paths, dates pass
 * through the adapters to longs and booleans become 1 or 0.
 */
package com.lorrera.app.bucket;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Implementations supply only the getters; everything else here is constants and nested types that
 * work on any implementation through MessageCreator.
 */
public interface MessageModel {
  /**
   * Removes every row but keeps the table and its unique index; CLEAR_TABLE, DeleteAllRows and
   * DeleteAllMessages use exactly the same SQL text.
   */
  public static final String DELETE_ALL = "" //
      + "DELETE FROM message";

  /**
   * The column order here is the order SELECT * returns on a fresh table, and MessageMapper reads
   * by that position: thread_id is index 0 and mentions is index 28. Every column is NOT NULL, so
   * any write that leaves one of them null fails inside SQLite rather than storing a null.
   */
  public static final String CREATE_TABLE = "" //
        + "CREATE TABLE message (\n"
        + "    thread_id TEXT NOT NULL,\n"
        + "    id TEXT NOT NULL,\n"
        + "    create_date INTEGER NOT NULL,\n"
        + "    default_thumbnail TEXT NOT NULL,\n"
        + "    seen_by_ids TEXT NOT NULL,\n"
        + "    mime_type TEXT NOT NULL,\n"
        + "    organization TEXT NOT NULL,\n"
        + "    owner_contact_id TEXT NOT NULL,\n"
        + "    url TEXT NOT NULL,\n"
        + "    public_media_url TEXT NOT NULL,\n"
        + "    transcoded_url TEXT NOT NULL,\n"
        + "    transcript_text TEXT NOT NULL,\n"
        + "    transcript_keywords TEXT NOT NULL,\n"
        + "    public_access_within_org INTEGER NOT NULL,\n"
        + "    seen_count INTEGER NOT NULL,\n"
        + "    anonymous_seen_count INTEGER NOT NULL,\n"
        + "    watched INTEGER NOT NULL,\n"
        + "    extras TEXT NOT NULL,\n"
        + "    message_create_date INTEGER NOT NULL,\n"
        + "    transcript_confidence REAL NOT NULL,\n"
        + "    transcript_subject TEXT NOT NULL,\n"
        + "    transcript_status TEXT NOT NULL,\n"
        + "    cached_date INTEGER NOT NULL,\n"
        + "    download_group_id TEXT NOT NULL,\n"
        + "    link_url TEXT NOT NULL,\n"
        + "    saved_inflight INTEGER NOT NULL,\n"
        + "    reactions TEXT NOT NULL,\n"
        + "    gif_url TEXT NOT NULL,\n"
        + "    mentions TEXT NOT NULL\n"
        + ")";

  /**
   * Uniqueness is on the pair, not on id alone, so the same id can appear once in each of several
   * threads. REPLACE INTO in insertStatement and InsertMessage relies on this index: a new row
   * with an existing (thread_id, id) pair deletes the old row and writes the new one.
   */
  public static final String CREATE_UNIQUE_INDEX = "" //
      + "CREATE UNIQUE INDEX idx_thread_id_media_id ON message (thread_id, id)";

  /**
   * ALTER TABLE ADD appends a column after all existing ones. Running the ADD statements in the
   * order they are declared produces the same column order as CREATE_TABLE from index 18 to 28,
   * which MessageMapper depends on; any other order would shift the indexes it reads. Rows already
   * present get 0 for this column.
   */
  public static final String ADD_MESSAGE_CREATE_DATE = "" //
      + "ALTER TABLE message\n"
      + "  ADD message_create_date INTEGER NOT NULL DEFAULT 0";

  /**
   * Must run after ADD_MESSAGE_CREATE_DATE. Rows just given the default 0 take their own
   * create_date, so ordering by message_create_date places them where create_date would. Running
   * it again only touches rows still holding 0.
   */
  public static final String MIGRATE_MESSAGE_CREATE_DATE = "" //
      + "UPDATE message\n"
      + "SET message_create_date = create_date\n"
      + "WHERE message_create_date = 0";

  /**
   * Rows that existed before this column read back a confidence of 1.0 instead of the 0 a missing
   * value might suggest.
   */
  public static final String ADD_TRANSCRIPT_CONFIDENCE = "" //
      + "ALTER TABLE message\n"
      + "  ADD transcript_confidence REAL NOT NULL DEFAULT 1";

  /**
   * Text columns added this way default to the empty string, so existing rows satisfy NOT NULL and
   * read back as "" rather than null.
   */
  public static final String ADD_TRANSCRIPT_SUBJECT = "" //
      + "ALTER TABLE message\n"
      + "  ADD transcript_subject TEXT NOT NULL DEFAULT ''";

  public static final String ADD_TRANSCRIPT_STATUS = "" //
      + "ALTER TABLE message\n"
      + "  ADD transcript_status TEXT NOT NULL DEFAULT ''";

  /**
   * Rows that existed before this column hold 0, and MessageMapper passes that 0 to
   * cachedDateAdapter.decode like any other stored value.
   */
  public static final String ADD_CACHED_DATE = "" //
      + "ALTER TABLE message\n"
      + "  ADD cached_date INTEGER NOT NULL DEFAULT 0";

  /**
   * An empty download_group_id is the value every pre-existing row gets;
   * selectDownloadGroupStatement matches it only if the caller passes "" as the group.
   */
  public static final String ADD_DOWNLOAD_GROUP_ID = "" //
      + "ALTER TABLE message\n"
      + "  ADD download_group_id TEXT NOT NULL DEFAULT ''";

  public static final java.lang.String CLEAR_TABLE = "DELETE FROM message";

  public static final String ADD_LINK_URL = "" //
      + "ALTER TABLE message\n"
      + "  ADD link_url TEXT NOT NULL DEFAULT ''";

  /**
   * Existing rows get 0, which MessageMapper reads as false because only a stored 1 counts as
   * true.
   */
  public static final String ADD_SAVED_INFLIGHT = "" //
      + "ALTER TABLE message\n"
      + "  ADD saved_inflight INTEGER NOT NULL DEFAULT 0";

  public static final String ADD_REACTIONS = "" //
      + "ALTER TABLE message\n"
      + "  ADD reactions TEXT NOT NULL DEFAULT ''";

  public static final String ADD_GIF_URL = "" //
      + "ALTER TABLE message\n"
      + "  ADD gif_url TEXT NOT NULL DEFAULT ''";

  public static final String ADD_MENTIONS = "" //
      + "ALTER TABLE message\n"
      + "  ADD mentions TEXT NOT NULL DEFAULT ''";

  /**
   * Every SqlDelightStatement and compiled statement here names this table as the one it touches.
   */
  public static final String TABLE_NAME = "message";

  /**
   * These names are the ContentValues keys used by MessageValues and must match the column names
   * in CREATE_TABLE exactly; a mismatch would put values into a column that does not exist.
   */
  public static final String THREAD_ID = "thread_id";

  public static final String ID = "id";

  public static final String CREATE_DATE = "create_date";

  public static final String DEFAULT_THUMBNAIL = "default_thumbnail";

  public static final String SEEN_BY_IDS = "seen_by_ids";

  public static final String MIME_TYPE = "mime_type";

  public static final String ORGANIZATION = "organization";

  public static final String OWNER_CONTACT_ID = "owner_contact_id";

  public static final String URL = "url";

  public static final String PUBLIC_MEDIA_URL = "public_media_url";

  public static final String TRANSCODED_URL = "transcoded_url";

  public static final String TRANSCRIPT_TEXT = "transcript_text";

  public static final String TRANSCRIPT_KEYWORDS = "transcript_keywords";

  public static final String PUBLIC_ACCESS_WITHIN_ORG = "public_access_within_org";

  public static final String SEEN_COUNT = "seen_count";

  public static final String ANONYMOUS_SEEN_COUNT = "anonymous_seen_count";

  public static final String WATCHED = "watched";

  public static final String EXTRAS = "extras";

  public static final String MESSAGE_CREATE_DATE = "message_create_date";

  public static final String TRANSCRIPT_CONFIDENCE = "transcript_confidence";

  public static final String TRANSCRIPT_SUBJECT = "transcript_subject";

  public static final String TRANSCRIPT_STATUS = "transcript_status";

  public static final String CACHED_DATE = "cached_date";

  public static final String DOWNLOAD_GROUP_ID = "download_group_id";

  public static final String LINK_URL = "link_url";

  public static final String SAVED_INFLIGHT = "saved_inflight";

  public static final String REACTIONS = "reactions";

  public static final String GIF_URL = "gif_url";

  public static final String MENTIONS = "mentions";

  /**
   * The getters correspond one to one to the table columns; MessageMapper supplies their values
   * through MessageCreator in CREATE_TABLE order.
   */
  public abstract @NonNull String getThreadId();

  public abstract @NonNull String getId();

  public abstract @NonNull DateTime getCreateDate();

  public abstract @NonNull String getDefaultThumbnail();

  public abstract @NonNull String getSeenByIds();

  public abstract @NonNull String getMimeType();

  public abstract @NonNull String getOrganization();

  public abstract @NonNull String getOwnerContactId();

  public abstract @NonNull String getUrl();

  public abstract @NonNull String getPublicMediaUrl();

  public abstract @NonNull String getTranscodedUrl();

  public abstract @NonNull String getTranscriptText();

  public abstract @NonNull String getTranscriptKeywords();

  /**
   * Boolean columns are stored as INTEGER 1 or 0; on read, only 1 is taken as true, so any other
   * stored number reads as false.
   */
  public abstract boolean getPublicAccessWithinOrg();

  public abstract long getSeenCount();

  public abstract long getAnonymousSeenCount();

  public abstract boolean getWatched();

  public abstract @NonNull String getExtras();

  public abstract @NonNull DateTime getMessageCreateDate();

  /**
   * Stored in a REAL column; the compiled statements write it with bindDouble, the string builders
   * write it as a decimal literal, and MessageMapper reads it with getFloat.
   */
  public abstract float getTranscriptConfidence();

  public abstract @NonNull String getTranscriptSubject();

  public abstract @NonNull String getTranscriptStatus();

  public abstract @NonNull DateTime getCachedDate();

  public abstract @NonNull String getDownloadGroupId();

  public abstract @NonNull String getLinkUrl();

  public abstract boolean getSavedInflight();

  public abstract @NonNull String getReactions();

  public abstract @NonNull String getGifUrl();

  public abstract @NonNull String getMentions();

  /**
   * The parameters follow the table's column order, so MessageMapper can pass cursor index i as
   * argument i + 1 without any reordering. The implementation decides which concrete type T is
   * built for each row.
   */
  public interface MessageCreator<T extends MessageModel> {
    T create(@NonNull String thread_id, @NonNull String id, @NonNull DateTime create_date,
        @NonNull String default_thumbnail, @NonNull String seen_by_ids, @NonNull String mime_type,
        @NonNull String organization, @NonNull String owner_contact_id, @NonNull String url, @NonNull String public_media_url,
        @NonNull String transcoded_url, @NonNull String transcript_text, @NonNull String transcript_keywords, boolean public_access_within_org, long seen_count, long anonymous_seen_count, boolean watched, @NonNull String extras, @NonNull DateTime message_create_date, float transcript_confidence, @NonNull String transcript_subject, @NonNull String transcript_status, @NonNull DateTime cached_date, @NonNull String download_group_id, @NonNull String link_url, boolean saved_inflight, @NonNull String reactions, @NonNull String gif_url, @NonNull String mentions);
  }

  /**
   * Works only for queries that return every column in table order, such as the SELECT *
   * statements in MessageQueries. A single-column result such as selectOwnersStatement needs
   * stringMapper instead, because this mapper reads indexes up to 28.
   */
  public static final class MessageMapper<T extends MessageModel> implements RowMapper<T> {
    private final MessageQueries<T> factory;

    public MessageMapper(MessageQueries<T> factory) {
      this.factory = factory;
    }

    /**
     * Reads the row the cursor is already positioned on and does not move the cursor. Indexes 2,
     * 18 and 22 go through the matching adapter's decode. Indexes 13, 16 and 25 become booleans by
     * comparison with 1. Index 19 is read as a float, 14 and 15 as longs, and the rest as strings.
     */
    @Override public T map(@NonNull Cursor cursor) {
      return factory.creator.create(
          cursor.getString(0),
          cursor.getString(1),
          factory.createDateAdapter.decode(cursor.getLong(2)),
          cursor.getString(3),
          cursor.getString(4),
          cursor.getString(5),
          cursor.getString(6),
          cursor.getString(7),
          cursor.getString(8),
          cursor.getString(9),
          cursor.getString(10),
          cursor.getString(11),
          cursor.getString(12),
          cursor.getInt(13) == 1,
          cursor.getLong(14),
          cursor.getLong(15),
          cursor.getInt(16) == 1,
          cursor.getString(17),
          factory.messageCreateDateAdapter.decode(cursor.getLong(18)),
          cursor.getFloat(19),
          cursor.getString(20),
          cursor.getString(21),
          factory.cachedDateAdapter.decode(cursor.getLong(22)),
          cursor.getString(23),
          cursor.getString(24),
          cursor.getInt(25) == 1,
          cursor.getString(26),
          cursor.getString(27),
          cursor.getString(28)
      );
    }
  }

  /**
   * Holds the row factory and the three date adapters that every mapper and statement here shares.
   * Each adapter converts a DateTime to the stored long with encode and back with decode, and must
   * round-trip for a date to survive a write and read.
   */
  public static final class MessageQueries<T extends MessageModel> {
    /**
     * Shared by every MessageMapper this factory creates, so all of them produce the same type T.
     */
    public final MessageCreator<T> creator;
    /**
     * Each adapter works in both directions: encode is used on every write path in this file, and
     * decode is used in MessageMapper. Each date column has its own adapter, so the three columns
     * may use different encodings.
     */
    public final ColumnAdapter<org.joda.time.DateTime, java.lang.Long> createDateAdapter;
    public final ColumnAdapter<org.joda.time.DateTime, java.lang.Long> messageCreateDateAdapter;
    public final ColumnAdapter<org.joda.time.DateTime, java.lang.Long> cachedDateAdapter;
    public MessageQueries(MessageCreator<T> creator, ColumnAdapter<org.joda.time.DateTime, java.lang.Long> createDateAdapter, ColumnAdapter<org.joda.time.DateTime, java.lang.Long> messageCreateDateAdapter, ColumnAdapter<org.joda.time.DateTime, java.lang.Long> cachedDateAdapter) {
      this.creator = creator;
      this.createDateAdapter = createDateAdapter;
      this.messageCreateDateAdapter = messageCreateDateAdapter;
      this.cachedDateAdapter = cachedDateAdapter;
    }

    /**
     * Each mapper method returns a new MessageMapper over this factory. They differ only in name,
     * because every query they pair with selects all columns.
     */
    public MessageMapper<T> selectAllMapper() {
      return new MessageMapper<>(this);
    }

    public MessageMapper<T> selectByThreadMapper() {
      return new MessageMapper<>(this);
    }

    /**
     * Builds REPLACE INTO text in which only the string columns become ?N parameters; dates,
     * booleans, counts and the confidence are appended as literals. Placeholder ?k is filled from
     * args.get(k - 1), so the args.add calls must follow the numbering. For example, extras is the
     * 18th column but ?13, because five non-string values before it were inlined.
     */
    @Deprecated
    public SqlDelightStatement insertStatement(@NonNull String thread_id, @NonNull String id, @NonNull DateTime create_date, @NonNull String default_thumbnail, @NonNull String seen_by_ids, @NonNull String mime_type, @NonNull String organization, @NonNull String owner_contact_id, @NonNull String url, @NonNull String public_media_url, @NonNull String transcoded_url, @NonNull String transcript_text, @NonNull String transcript_keywords, boolean public_access_within_org, long seen_count, long anonymous_seen_count, boolean watched, @NonNull String extras, @NonNull DateTime message_create_date, float transcript_confidence, @NonNull String transcript_subject, @NonNull String transcript_status, @NonNull DateTime cached_date, @NonNull String download_group_id, @NonNull String link_url, boolean saved_inflight, @NonNull String reactions, @NonNull String gif_url, @NonNull String mentions) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("REPLACE INTO message(\n" +
          "    thread_id,\n" +
          "    id,\n" +
          "    create_date,\n" +
          "    default_thumbnail,\n" +
          "    seen_by_ids,\n" +
          "    mime_type,\n" +
          "    organization,\n" +
          "    owner_contact_id,\n" +
          "    url,\n" +
          "    public_media_url,\n" +
          "    transcoded_url,\n" +
          "    transcript_text,\n" +
          "    transcript_keywords,\n" +
          "    public_access_within_org,\n" +
          "    seen_count,\n" +
          "    anonymous_seen_count,\n" +
          "    watched,\n" +
          "    extras,\n" +
          "    message_create_date,\n" +
          "    transcript_confidence,\n" +
          "    transcript_subject,\n" +
          "    transcript_status,\n" +
          "    cached_date,\n" +
          "    download_group_id,\n" +
          "    link_url,\n" +
          "    saved_inflight,\n" +
          "    reactions,\n" +
          "    gif_url,\n" +
          "    mentions\n" +
          "    )\n" +
          "VALUES (");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append(",");
      _sqlSB.append('?').append(2);
      args.add(id);
      _sqlSB.append(",");
      // The encoded Long is written into the SQL text as its decimal digits, and those digits are
      // the value the column stores.
      _sqlSB.append(createDateAdapter.encode(create_date));
      _sqlSB.append(",");
      _sqlSB.append('?').append(3);
      args.add(default_thumbnail);
      _sqlSB.append(",");
      _sqlSB.append('?').append(4);
      args.add(seen_by_ids);
      _sqlSB.append(",");
      _sqlSB.append('?').append(5);
      args.add(mime_type);
      _sqlSB.append(",");
      _sqlSB.append('?').append(6);
      args.add(organization);
      _sqlSB.append(",");
      _sqlSB.append('?').append(7);
      args.add(owner_contact_id);
      _sqlSB.append(",");
      _sqlSB.append('?').append(8);
      args.add(url);
      _sqlSB.append(",");
      _sqlSB.append('?').append(9);
      args.add(public_media_url);
      _sqlSB.append(",");
      _sqlSB.append('?').append(10);
      args.add(transcoded_url);
      _sqlSB.append(",");
      _sqlSB.append('?').append(11);
      args.add(transcript_text);
      _sqlSB.append(",");
      _sqlSB.append('?').append(12);
      args.add(transcript_keywords);
      _sqlSB.append(",");
      // true is written as 1 and false as 0, the same encoding MessageMapper reads back.
      _sqlSB.append(public_access_within_org ? 1 : 0);
      _sqlSB.append(",");
      _sqlSB.append(seen_count);
      _sqlSB.append(",");
      _sqlSB.append(anonymous_seen_count);
      _sqlSB.append(",");
      _sqlSB.append(watched ? 1 : 0);
      _sqlSB.append(",");
      _sqlSB.append('?').append(13);
      args.add(extras);
      _sqlSB.append(",");
      _sqlSB.append(messageCreateDateAdapter.encode(message_create_date));
      _sqlSB.append(",");
      // StringBuilder.append(float) uses Float.toString, so 0.85f appears in the SQL as 0.85.
      _sqlSB.append(transcript_confidence);
      _sqlSB.append(",");
      _sqlSB.append('?').append(14);
      args.add(transcript_subject);
      _sqlSB.append(",");
      _sqlSB.append('?').append(15);
      args.add(transcript_status);
      _sqlSB.append(",");
      _sqlSB.append(cachedDateAdapter.encode(cached_date));
      _sqlSB.append(",");
      _sqlSB.append('?').append(16);
      args.add(download_group_id);
      _sqlSB.append(",");
      _sqlSB.append('?').append(17);
      args.add(link_url);
      _sqlSB.append(",");
      _sqlSB.append(saved_inflight ? 1 : 0);
      _sqlSB.append(",");
      _sqlSB.append('?').append(18);
      args.add(reactions);
      _sqlSB.append(",");
      _sqlSB.append('?').append(19);
      args.add(gif_url);
      _sqlSB.append(",");
      _sqlSB.append('?').append(20);
      args.add(mentions);
      _sqlSB.append(")");
      // The argument array holds only the 20 strings, while the statement fills all 29 columns.
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Matches on id alone, so it updates that id in every thread that contains it. The confidence
     * is inlined, while the four strings and the id take ?1 to ?5 in that order.
     */
    @Deprecated
    public SqlDelightStatement updateTranscriptStatement(@NonNull String transcript_text, @NonNull String transcript_keywords, float transcript_confidence, @NonNull String transcript_subject, @NonNull String transcript_status, @NonNull String id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("UPDATE message\n" +
          "SET\n" +
          "    transcript_text = ");
      _sqlSB.append('?').append(1);
      args.add(transcript_text);
      _sqlSB.append(",\n" +
          "    transcript_keywords = ");
      _sqlSB.append('?').append(2);
      args.add(transcript_keywords);
      _sqlSB.append(",\n" +
          "    transcript_confidence = ");
      _sqlSB.append(transcript_confidence);
      _sqlSB.append(",\n" +
          "    transcript_subject = ");
      _sqlSB.append('?').append(3);
      args.add(transcript_subject);
      _sqlSB.append(",\n" +
          "    transcript_status = ");
      _sqlSB.append('?').append(4);
      args.add(transcript_status);
      _sqlSB.append("\n" +
          "WHERE id = ");
      _sqlSB.append('?').append(5);
      args.add(id);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Matches on id alone, so every thread's row with this id gets the new link_url.
     */
    @Deprecated
    public SqlDelightStatement updateLinkUrlStatement(@NonNull String link_url, @NonNull String id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("UPDATE message\n" +
          "SET\n" +
          "    link_url = ");
      _sqlSB.append('?').append(1);
      args.add(link_url);
      _sqlSB.append("\n" +
          "WHERE id = ");
      _sqlSB.append('?').append(2);
      args.add(id);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * The boolean is inlined as 1 or 0, which leaves id as the only parameter, ?1. The update
     * applies to that id in every thread.
     */
    @Deprecated
    public SqlDelightStatement updateWatchedStatement(boolean watched, @NonNull String id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("UPDATE message\n" +
          "SET\n" +
          "    watched = ");
      _sqlSB.append(watched ? 1 : 0);
      _sqlSB.append("\n" +
          "WHERE id = ");
      _sqlSB.append('?').append(1);
      args.add(id);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Has no ORDER BY, so rows come back in whatever order SQLite produces.
     */
    public SqlDelightStatement selectAllStatement() {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Returns the thread's rows oldest first by message_create_date; rows from before that column
     * existed sort by their copied create_date.
     */
    public SqlDelightStatement selectByThreadStatement(@NonNull String thread_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append("\n" +
          "ORDER BY message_create_date ASC");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Returns rows of the thread that either belong to the group or carry any non-empty extras.
     * The parentheses keep the OR inside the thread filter. For example, asking for thread T and
     * group G1 includes a T row in group G2 whose extras is "x", but never a row from another
     * thread.
     */
    public SqlDelightStatement selectDownloadGroupStatement(@NonNull String thread_id, @NonNull String download_group_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append(" AND (download_group_id = ");
      _sqlSB.append('?').append(2);
      args.add(download_group_id);
      _sqlSB.append(" OR extras <> '')\n" +
          "ORDER BY message_create_date ASC");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Same filter as selectByThreadStatement, but newest first.
     */
    public SqlDelightStatement selectByThreadDescStatement(@NonNull String thread_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append("\n" +
          "ORDER BY message_create_date DESC");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Yields only one column per row, so read it with stringMapper rather than a MessageMapper.
     * Each owner appears once.
     */
    public SqlDelightStatement selectOwnersStatement(@NonNull String thread_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT DISTINCT owner_contact_id\n" +
          "FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append("\n" +
          "ORDER BY message_create_date DESC");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Returns the thread's rows whose extras is non-empty; because extras is NOT NULL, the test
     * excludes only the empty string.
     */
    public SqlDelightStatement selectExtrasStatement(@NonNull String thread_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append("\n" +
          "  AND extras <> ''\n" +
          "ORDER BY message_create_date ASC");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    public SqlDelightStatement selectNonHttpStatement() {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE url NOT LIKE 'http%'\n" +
          "ORDER BY message_create_date ASC");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Needs both thread_id and id because only the pair is unique, so this removes at most one
     * row.
     */
    @Deprecated
    public SqlDelightStatement deleteByIdStatement(@NonNull String thread_id, @NonNull String id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("DELETE FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      _sqlSB.append(" AND id = ");
      _sqlSB.append('?').append(2);
      args.add(id);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Looks for the id across all threads and keeps only the row with the highest stored
     * cached_date. The result has zero or one row.
     */
    public SqlDelightStatement selectLatestCachedStatement(@NonNull String id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE id = ");
      _sqlSB.append('?').append(1);
      args.add(id);
      _sqlSB.append("\n" +
          "ORDER BY cached_date DESC\n" +
          "LIMIT 1");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Yields a single row with one integer column, read with longMapper; a thread with no messages
     * gives 0. Because id is NOT NULL, count(id) equals the number of rows in the thread.
     */
    public SqlDelightStatement countByThreadStatement(@NonNull String thread_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT count(id)\n" +
          "FROM message\n" +
          "WHERE thread_id = ");
      _sqlSB.append('?').append(1);
      args.add(thread_id);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Searches all threads; for this NOT NULL column, length(extras) > 0 selects the same rows as
     * extras <> ''.
     */
    public SqlDelightStatement selectWithExtrasStatement() {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("SELECT *\n" +
          "FROM message\n" +
          "WHERE length(extras) > 0");
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Moves every row whose group equals download_group_id2 into download_group_id, in any thread.
     * For example, the arguments ("g2", "g1") relabel all g1 rows as g2.
     */
    @Deprecated
    public SqlDelightStatement updateDownloadGroupStatement(@NonNull String download_group_id, @NonNull String download_group_id2) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("UPDATE message\n" +
          "SET\n" +
          "    download_group_id = ");
      _sqlSB.append('?').append(1);
      args.add(download_group_id);
      _sqlSB.append("\n" +
          "WHERE download_group_id = ");
      _sqlSB.append('?').append(2);
      args.add(download_group_id2);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    /**
     * Rewrites the row identified by both id and thread_id. These two come last in the parameter
     * list and become ?18 and ?19 after the seventeen string values in the SET list.
     */
    @Deprecated
    public SqlDelightStatement updateAllStatement(@NonNull DateTime create_date, @NonNull String default_thumbnail, @NonNull String seen_by_ids, @NonNull String mime_type, @NonNull String organization, @NonNull String owner_contact_id, @NonNull String url, @NonNull String public_media_url, @NonNull String transcoded_url, @NonNull String transcript_text, @NonNull String transcript_keywords, boolean public_access_within_org, long seen_count, long anonymous_seen_count, boolean watched, @NonNull String extras, @NonNull DateTime message_create_date, float transcript_confidence, @NonNull String transcript_subject, @NonNull String transcript_status, @NonNull DateTime cached_date, @NonNull String download_group_id, @NonNull String link_url, boolean saved_inflight, @NonNull String reactions, @NonNull String gif_url, @NonNull String id, @NonNull String thread_id) {
      List<java.lang.String> args = new ArrayList<>();
      StringBuilder _sqlSB = new StringBuilder("");
      _sqlSB.append("UPDATE message\n" +
          "SET\n" +
          "    create_date = ");
      _sqlSB.append(createDateAdapter.encode(create_date));
      _sqlSB.append(",\n" +
          "    default_thumbnail = ");
      _sqlSB.append('?').append(1);
      args.add(default_thumbnail);
      _sqlSB.append(",\n" +
          "    seen_by_ids = ");
      _sqlSB.append('?').append(2);
      args.add(seen_by_ids);
      _sqlSB.append(",\n" +
          "    mime_type = ");
      _sqlSB.append('?').append(3);
      args.add(mime_type);
      _sqlSB.append(",\n" +
          "    organization = ");
      _sqlSB.append('?').append(4);
      args.add(organization);
      _sqlSB.append(",\n" +
          "    owner_contact_id = ");
      _sqlSB.append('?').append(5);
      args.add(owner_contact_id);
      _sqlSB.append(",\n" +
          "    url = ");
      _sqlSB.append('?').append(6);
      args.add(url);
      _sqlSB.append(",\n" +
          "    public_media_url = ");
      _sqlSB.append('?').append(7);
      args.add(public_media_url);
      _sqlSB.append(",\n" +
          "    transcoded_url = ");
      _sqlSB.append('?').append(8);
      args.add(transcoded_url);
      _sqlSB.append(",\n" +
          "    transcript_text = ");
      _sqlSB.append('?').append(9);
      args.add(transcript_text);
      _sqlSB.append(",\n" +
          "    transcript_keywords = ");
      _sqlSB.append('?').append(10);
      args.add(transcript_keywords);
      _sqlSB.append(",\n" +
          "    public_access_within_org = ");
      _sqlSB.append(public_access_within_org ? 1 : 0);
      _sqlSB.append(",\n" +
          "    seen_count = ");
      _sqlSB.append(seen_count);
      _sqlSB.append(",\n" +
          "    anonymous_seen_count = ");
      _sqlSB.append(anonymous_seen_count);
      _sqlSB.append(",\n" +
          "    watched = ");
      _sqlSB.append(watched ? 1 : 0);
      _sqlSB.append(",\n" +
          "    extras = ");
      _sqlSB.append('?').append(11);
      args.add(extras);
      _sqlSB.append(",\n" +
          "    message_create_date = ");
      _sqlSB.append(messageCreateDateAdapter.encode(message_create_date));
      _sqlSB.append(",\n" +
          "    transcript_confidence = ");
      _sqlSB.append(transcript_confidence);
      _sqlSB.append(",\n" +
          "    transcript_subject = ");
      _sqlSB.append('?').append(12);
      args.add(transcript_subject);
      _sqlSB.append(",\n" +
          "    transcript_status = ");
      _sqlSB.append('?').append(13);
      args.add(transcript_status);
      _sqlSB.append(",\n" +
          "    cached_date = ");
      _sqlSB.append(cachedDateAdapter.encode(cached_date));
      _sqlSB.append(",\n" +
          "    download_group_id = ");
      _sqlSB.append('?').append(14);
      args.add(download_group_id);
      _sqlSB.append(",\n" +
          "    link_url = ");
      _sqlSB.append('?').append(15);
      args.add(link_url);
      _sqlSB.append(",\n" +
          "    saved_inflight = ");
      _sqlSB.append(saved_inflight ? 1 : 0);
      _sqlSB.append(",\n" +
          "    reactions = ");
      _sqlSB.append('?').append(16);
      args.add(reactions);
      _sqlSB.append(",\n" +
          "    gif_url = ");
      _sqlSB.append('?').append(17);
      args.add(gif_url);
      _sqlSB.append("\n" +
          "WHERE id = ");
      _sqlSB.append('?').append(18);
      args.add(id);
      _sqlSB.append(" AND thread_id = ");
      _sqlSB.append('?').append(19);
      args.add(thread_id);
      return new SqlDelightStatement(_sqlSB.toString(), args.toArray(new String[args.size()]), Collections.singleton(MessageModel.TABLE_NAME));
    }

    public MessageMapper<T> selectDownloadGroupMapper() {
      return new MessageMapper<>(this);
    }

    /**
     * Reads column 0 as a string, which suits single-column results such as selectOwnersStatement.
     */
    public RowMapper<String> stringMapper() {
      return new StringMapper();
    }

    public MessageMapper<T> selectByThreadDescMapper() {
      return new MessageMapper<>(this);
    }

    public MessageMapper<T> selectExtrasMapper() {
      return new MessageMapper<>(this);
    }

    /**
     * Starts with no columns set; only the setters called afterwards appear in the ContentValues.
     */
    @Deprecated
    public MessageValues newValues() {
      return new MessageValues(null, createDateAdapter, messageCreateDateAdapter, cachedDateAdapter);
    }

    /**
     * Prefills every column from copy, so a caller can change a few fields and keep the rest as
     * they were.
     */
    @Deprecated
    public MessageValues valuesOf(MessageModel copy) {
      return new MessageValues(copy, createDateAdapter, messageCreateDateAdapter, cachedDateAdapter);
    }

    public MessageMapper<T> selectNonHttpMapper() {
      return new MessageMapper<>(this);
    }

    /**
     * Reads column 0 as a boxed long, which suits the single count produced by
     * countByThreadStatement.
     */
    public RowMapper<Long> longMapper() {
      return new LongMapper();
    }

    public MessageMapper<T> selectLatestCachedMapper() {
      return new MessageMapper<>(this);
    }

    public MessageMapper<T> selectWithExtrasMapper() {
      return new MessageMapper<>(this);
    }

    public final class StringMapper implements RowMapper<String> {
      @Override public String map(@NonNull Cursor cursor) {
        return cursor.getString(0);
      }
    }

    public final class LongMapper implements RowMapper<Long> {
      @Override public Long map(@NonNull Cursor cursor) {
        return cursor.getLong(0);
      }
    }
  }

  /**
   * Builds the content values for a message row.
   */
  public static final class MessageValues {
    /**
     * Keys are the column-name constants; calling the same setter twice replaces the earlier value
     * under that key.
     */
    protected final ContentValues values = new ContentValues();

    /**
     * Used only by the three date setters to turn a DateTime into the stored Long.
     */
    private final ColumnAdapter<org.joda.time.DateTime, java.lang.Long> createDateAdapter;
    private final ColumnAdapter<org.joda.time.DateTime, java.lang.Long> messageCreateDateAdapter;
    private final ColumnAdapter<org.joda.time.DateTime, java.lang.Long> cachedDateAdapter;

    /**
     * The adapters are assigned before the copy branch because setCreateDate, setMessageCreateDate
     * and setCachedDate inside it already need them. When copy is null, the values stay empty.
     */
    MessageValues(@Nullable MessageModel copy, ColumnAdapter<org.joda.time.DateTime, java.lang.Long> createDateAdapter, ColumnAdapter<org.joda.time.DateTime, java.lang.Long> messageCreateDateAdapter, ColumnAdapter<org.joda.time.DateTime, java.lang.Long> cachedDateAdapter) {
      this.createDateAdapter = createDateAdapter;
      this.messageCreateDateAdapter = messageCreateDateAdapter;
      this.cachedDateAdapter = cachedDateAdapter;
      if (copy != null) {
        setThreadId(copy.getThreadId());
        setId(copy.getId());
        setCreateDate(copy.getCreateDate());
        setDefaultThumbnail(copy.getDefaultThumbnail());
        setSeenByIds(copy.getSeenByIds());
        setMimeType(copy.getMimeType());
        setOrganization(copy.getOrganization());
        setOwnerContactId(copy.getOwnerContactId());
        setUrl(copy.getUrl());
        setPublicMediaUrl(copy.getPublicMediaUrl());
        setTranscodedUrl(copy.getTranscodedUrl());
        setTranscriptText(copy.getTranscriptText());
        setTranscriptKeywords(copy.getTranscriptKeywords());
        setPublicAccessWithinOrg(copy.getPublicAccessWithinOrg());
        setSeenCount(copy.getSeenCount());
        setAnonymousSeenCount(copy.getAnonymousSeenCount());
        setWatched(copy.getWatched());
        setExtras(copy.getExtras());
        setMessageCreateDate(copy.getMessageCreateDate());
        setTranscriptConfidence(copy.getTranscriptConfidence());
        setTranscriptSubject(copy.getTranscriptSubject());
        setTranscriptStatus(copy.getTranscriptStatus());
        setCachedDate(copy.getCachedDate());
        setDownloadGroupId(copy.getDownloadGroupId());
        setLinkUrl(copy.getLinkUrl());
        setSavedInflight(copy.getSavedInflight());
        setReactions(copy.getReactions());
        setGifUrl(copy.getGifUrl());
        setMentions(copy.getMentions());
      }
    }

    /**
     * Returns the same instance the setters write into, so setter calls made afterwards still
     * change what the caller holds.
     */
    public ContentValues values() {
      return values;
    }

    /**
     * Each setter returns this so calls can chain, for example
     * newValues().setThreadId(t).setId(i).values().
     */
    public MessageValues setThreadId(String threadId) {
      values.put(THREAD_ID, threadId);
      return this;
    }

    public MessageValues setId(String id) {
      values.put(ID, id);
      return this;
    }

    /**
     * The adapter's output is what is stored. It must match the conversion MessageMapper reads
     * back through the adapter's decode method.
     */
    public MessageValues setCreateDate(@NonNull DateTime createDate) {
      values.put(CREATE_DATE, createDateAdapter.encode(createDate));
      return this;
    }

    /**
     * The string setters do not reject null; a null is stored as NULL and then refused by the
     * column's NOT NULL constraint when these values are written.
     */
    public MessageValues setDefaultThumbnail(String defaultThumbnail) {
      values.put(DEFAULT_THUMBNAIL, defaultThumbnail);
      return this;
    }

    public MessageValues setSeenByIds(String seenByIds) {
      values.put(SEEN_BY_IDS, seenByIds);
      return this;
    }

    public MessageValues setMimeType(String mimeType) {
      values.put(MIME_TYPE, mimeType);
      return this;
    }

    public MessageValues setOrganization(String organization) {
      values.put(ORGANIZATION, organization);
      return this;
    }

    public MessageValues setOwnerContactId(String ownerContactId) {
      values.put(OWNER_CONTACT_ID, ownerContactId);
      return this;
    }

    public MessageValues setUrl(String url) {
      values.put(URL, url);
      return this;
    }

    public MessageValues setPublicMediaUrl(String publicMediaUrl) {
      values.put(PUBLIC_MEDIA_URL, publicMediaUrl);
      return this;
    }

    public MessageValues setTranscodedUrl(String transcodedUrl) {
      values.put(TRANSCODED_URL, transcodedUrl);
      return this;
    }

    public MessageValues setTranscriptText(String transcriptText) {
      values.put(TRANSCRIPT_TEXT, transcriptText);
      return this;
    }

    public MessageValues setTranscriptKeywords(String transcriptKeywords) {
      values.put(TRANSCRIPT_KEYWORDS, transcriptKeywords);
      return this;
    }

    /**
     * Stored as the int 1 or 0, matching the encoding MessageMapper reads back.
     */
    public MessageValues setPublicAccessWithinOrg(boolean publicAccessWithinOrg) {
      values.put(PUBLIC_ACCESS_WITHIN_ORG, publicAccessWithinOrg ? 1 : 0);
      return this;
    }

    /**
     * A long is stored unchanged; MessageMapper reads it back with getLong.
     */
    public MessageValues setSeenCount(long seenCount) {
      values.put(SEEN_COUNT, seenCount);
      return this;
    }

    public MessageValues setAnonymousSeenCount(long anonymousSeenCount) {
      values.put(ANONYMOUS_SEEN_COUNT, anonymousSeenCount);
      return this;
    }

    public MessageValues setWatched(boolean watched) {
      values.put(WATCHED, watched ? 1 : 0);
      return this;
    }

    public MessageValues setExtras(String extras) {
      values.put(EXTRAS, extras);
      return this;
    }

    /**
     * Uses messageCreateDateAdapter, not createDateAdapter, because each date column keeps its own
     * encoding.
     */
    public MessageValues setMessageCreateDate(@NonNull DateTime messageCreateDate) {
      values.put(MESSAGE_CREATE_DATE, messageCreateDateAdapter.encode(messageCreateDate));
      return this;
    }

    /**
     * Kept as a Float in the ContentValues and stored in the REAL column.
     */
    public MessageValues setTranscriptConfidence(float transcriptConfidence) {
      values.put(TRANSCRIPT_CONFIDENCE, transcriptConfidence);
      return this;
    }

    public MessageValues setTranscriptSubject(String transcriptSubject) {
      values.put(TRANSCRIPT_SUBJECT, transcriptSubject);
      return this;
    }

    public MessageValues setTranscriptStatus(String transcriptStatus) {
      values.put(TRANSCRIPT_STATUS, transcriptStatus);
      return this;
    }

    /**
     * The encoded value is what selectLatestCachedStatement compares when ordering by cached_date.
     */
    public MessageValues setCachedDate(@NonNull DateTime cachedDate) {
      values.put(CACHED_DATE, cachedDateAdapter.encode(cachedDate));
      return this;
    }

    public MessageValues setDownloadGroupId(String downloadGroupId) {
      values.put(DOWNLOAD_GROUP_ID, downloadGroupId);
      return this;
    }

    public MessageValues setLinkUrl(String linkUrl) {
      values.put(LINK_URL, linkUrl);
      return this;
    }

    public MessageValues setSavedInflight(boolean savedInflight) {
      values.put(SAVED_INFLIGHT, savedInflight ? 1 : 0);
      return this;
    }

    public MessageValues setReactions(String reactions) {
      values.put(REACTIONS, reactions);
      return this;
    }

    public MessageValues setGifUrl(String gifUrl) {
      values.put(GIF_URL, gifUrl);
      return this;
    }

    public MessageValues setMentions(String mentions) {
      values.put(MENTIONS, mentions);
      return this;
    }
  }

  /**
   * Compiles the REPLACE once per instance so that many rows can reuse it. bind only fills in the
   * parameters; it does not run anything itself.
   */
  public static final class InsertMessage extends SqlDelightCompiledStatement.Insert {
    private final MessageQueries<? extends MessageModel> factory;

    public InsertMessage(SQLiteDatabase db, MessageQueries<? extends MessageModel> factory) {
      // Has 29 placeholders, one per column in CREATE_TABLE order, so bind index n fills the nth
      // column.
      super(MessageModel.TABLE_NAME, db.compileStatement("REPLACE INTO message(\n"
          + "    thread_id,\n"
          + "    id,\n"
          + "    create_date,\n"
          + "    default_thumbnail,\n"
          + "    seen_by_ids,\n"
          + "    mime_type,\n"
          + "    organization,\n"
          + "    owner_contact_id,\n"
          + "    url,\n"
          + "    public_media_url,\n"
          + "    transcoded_url,\n"
          + "    transcript_text,\n"
          + "    transcript_keywords,\n"
          + "    public_access_within_org,\n"
          + "    seen_count,\n"
          + "    anonymous_seen_count,\n"
          + "    watched,\n"
          + "    extras,\n"
          + "    message_create_date,\n"
          + "    transcript_confidence,\n"
          + "    transcript_subject,\n"
          + "    transcript_status,\n"
          + "    cached_date,\n"
          + "    download_group_id,\n"
          + "    link_url,\n"
          + "    saved_inflight,\n"
          + "    reactions,\n"
          + "    gif_url,\n"
          + "    mentions\n"
          + "    )\n"
          + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"));
      // The factory is used here only for its three date adapters.
      this.factory = factory;
    }

    public void bind(@NonNull String threadId, @NonNull String id, @NonNull DateTime createDate, @NonNull String defaultThumbnail, @NonNull String seenByIds,
        @NonNull String mimeType, @NonNull String organization, @NonNull String ownerContactId, @NonNull String url, @NonNull String publicMediaUrl,
        @NonNull String transcodedUrl, @NonNull String transcriptText, @NonNull String transcriptKeywords, boolean publicAccessWithinOrg,
        long seenCount, long anonymousSeenCount, boolean watched, @NonNull String extras, @NonNull DateTime messageCreateDate,
        float transcriptConfidence, @NonNull String transcriptSubject, @NonNull String transcriptStatus, @NonNull DateTime cachedDate, @NonNull String downloadGroupId,
        @NonNull String linkUrl, boolean savedInflight, @NonNull String reactions, @NonNull String gifUrl, @NonNull String mentions) {
      // Parameter indexes start at 1. Positions 3, 19 and 23 take encoded dates, and positions 14,
      // 17 and 26 take 1 or 0.
      program.bindString(1, threadId);
      program.bindString(2, id);
      program.bindLong(3, factory.createDateAdapter.encode(createDate));
      program.bindString(4, defaultThumbnail);
      program.bindString(5, seenByIds);
      program.bindString(6, mimeType);
      program.bindString(7, organization);
      program.bindString(8, ownerContactId);
      program.bindString(9, url);
      program.bindString(10, publicMediaUrl);
      program.bindString(11, transcodedUrl);
      program.bindString(12, transcriptText);
      program.bindString(13, transcriptKeywords);
      program.bindLong(14, publicAccessWithinOrg ? 1 : 0);
      program.bindLong(15, seenCount);
      program.bindLong(16, anonymousSeenCount);
      program.bindLong(17, watched ? 1 : 0);
      program.bindString(18, extras);
      program.bindLong(19, factory.messageCreateDateAdapter.encode(messageCreateDate));
      // The float is widened to double. 0.1f is therefore bound as 0.10000000149011612, while the
      // string builders write 0.1 for the same value.
      program.bindDouble(20, transcriptConfidence);
      program.bindString(21, transcriptSubject);
      program.bindString(22, transcriptStatus);
      program.bindLong(23, factory.cachedDateAdapter.encode(cachedDate));
      program.bindString(24, downloadGroupId);
      program.bindString(25, linkUrl);
      program.bindLong(26, savedInflight ? 1 : 0);
      program.bindString(27, reactions);
      program.bindString(28, gifUrl);
      program.bindString(29, mentions);
    }
  }

  /**
   * Matches on id alone, so the transcript fields change in every thread that contains this id.
   */
  public static final class UpdateTranscript extends SqlDelightCompiledStatement.Update {
    public UpdateTranscript(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("UPDATE message\n"
          + "SET\n"
          + "    transcript_text = ?,\n"
          + "    transcript_keywords = ?,\n"
          + "    transcript_confidence = ?,\n"
          + "    transcript_subject = ?,\n"
          + "    transcript_status = ?\n"
          + "WHERE id = ?"));
    }

    /**
     * The arguments follow the placeholder order exactly, with id last as parameter 6.
     */
    public void bind(@NonNull String transcriptText, @NonNull String transcriptKeywords, float transcriptConfidence,
        @NonNull String transcriptSubject, @NonNull String transcriptStatus, @NonNull String id) {
      program.bindString(1, transcriptText);
      program.bindString(2, transcriptKeywords);
      program.bindDouble(3, transcriptConfidence);
      program.bindString(4, transcriptSubject);
      program.bindString(5, transcriptStatus);
      program.bindString(6, id);
    }
  }

  /**
   * Sets link_url for every row with this id, whatever its thread.
   */
  public static final class UpdateLinkUrl extends SqlDelightCompiledStatement.Update {
    public UpdateLinkUrl(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("UPDATE message\n"
          + "SET\n"
          + "    link_url = ?\n"
          + "WHERE id = ?"));
    }

    public void bind(@NonNull String linkUrl, @NonNull String id) {
      program.bindString(1, linkUrl);
      program.bindString(2, id);
    }
  }

  /**
   * The boolean is bound as 1 or 0, and the row is matched by id only.
   */
  public static final class UpdateWatched extends SqlDelightCompiledStatement.Update {
    public UpdateWatched(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("UPDATE message\n"
          + "SET\n"
          + "    watched = ?\n"
          + "WHERE id = ?"));
    }

    public void bind(boolean watched, @NonNull String id) {
      program.bindLong(1, watched ? 1 : 0);
      program.bindString(2, id);
    }
  }

  /**
   * Runs the same SQL as DeleteAllMessages and DELETE_ALL; it takes no parameters and has no bind
   * method.
   */
  public static final class DeleteAllRows extends SqlDelightCompiledStatement.Delete {
    public DeleteAllRows(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("DELETE FROM message"));
    }
  }

  /**
   * Matches the unique (thread_id, id) pair, so it removes at most one row.
   */
  public static final class DeleteMessage extends SqlDelightCompiledStatement.Delete {
    public DeleteMessage(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("DELETE FROM message\n"
          + "WHERE thread_id = ? AND id = ?"));
    }

    public void bind(@NonNull String threadId, @NonNull String id) {
      program.bindString(1, threadId);
      program.bindString(2, id);
    }
  }

  /**
   * The first argument is the new group and the second is the group being replaced; swapping them
   * would move rows in the opposite direction.
   */
  public static final class UpdateDownloadGroupId extends SqlDelightCompiledStatement.Update {
    public UpdateDownloadGroupId(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("UPDATE message\n"
          + "SET\n"
          + "    download_group_id = ?\n"
          + "WHERE download_group_id = ?"));
    }

    public void bind(@NonNull String downloadGroupId, @NonNull String downloadGroupId2) {
      program.bindString(1, downloadGroupId);
      program.bindString(2, downloadGroupId2);
    }
  }

  /**
   * Has 28 placeholders: 26 SET values, then id and thread_id for the WHERE clause. The row is
   * matched on both parts of the unique pair.
   */
  public static final class UpdateMessage extends SqlDelightCompiledStatement.Update {
    private final MessageQueries<? extends MessageModel> factory;

    public UpdateMessage(SQLiteDatabase db, MessageQueries<? extends MessageModel> factory) {
      super(MessageModel.TABLE_NAME, db.compileStatement("UPDATE message\n"
          + "SET\n"
          + "    create_date = ?,\n"
          + "    default_thumbnail = ?,\n"
          + "    seen_by_ids = ?,\n"
          + "    mime_type = ?,\n"
          + "    organization = ?,\n"
          + "    owner_contact_id = ?,\n"
          + "    url = ?,\n"
          + "    public_media_url = ?,\n"
          + "    transcoded_url = ?,\n"
          + "    transcript_text = ?,\n"
          + "    transcript_keywords = ?,\n"
          + "    public_access_within_org = ?,\n"
          + "    seen_count = ?,\n"
          + "    anonymous_seen_count = ?,\n"
          + "    watched = ?,\n"
          + "    extras = ?,\n"
          + "    message_create_date = ?,\n"
          + "    transcript_confidence = ?,\n"
          + "    transcript_subject = ?,\n"
          + "    transcript_status = ?,\n"
          + "    cached_date = ?,\n"
          + "    download_group_id = ?,\n"
          + "    link_url = ?,\n"
          + "    saved_inflight = ?,\n"
          + "    reactions = ?,\n"
          + "    gif_url = ?\n"
          + "WHERE id = ? AND thread_id = ?"));
      this.factory = factory;
    }

    public void bind(@NonNull DateTime createDate, @NonNull String defaultThumbnail, @NonNull String seenByIds,
        @NonNull String mimeType, @NonNull String organization, @NonNull String ownerContactId, @NonNull String url, @NonNull String publicMediaUrl,
        @NonNull String transcodedUrl, @NonNull String transcriptText, @NonNull String transcriptKeywords, boolean publicAccessWithinOrg,
        long seenCount, long anonymousSeenCount, boolean watched, @NonNull String extras, @NonNull DateTime messageCreateDate,
        float transcriptConfidence, @NonNull String transcriptSubject, @NonNull String transcriptStatus, @NonNull DateTime cachedDate,
        @NonNull String downloadGroupId, @NonNull String linkUrl, boolean savedInflight, @NonNull String reactions,
        @NonNull String gifUrl, @NonNull String id, @NonNull String threadId) {
      // Positions 1, 17 and 21 take encoded dates, and 12, 15 and 24 take 1 or 0. Positions 27 and
      // 28 take id and threadId, which select the row.
      program.bindLong(1, factory.createDateAdapter.encode(createDate));
      program.bindString(2, defaultThumbnail);
      program.bindString(3, seenByIds);
      program.bindString(4, mimeType);
      program.bindString(5, organization);
      program.bindString(6, ownerContactId);
      program.bindString(7, url);
      program.bindString(8, publicMediaUrl);
      program.bindString(9, transcodedUrl);
      program.bindString(10, transcriptText);
      program.bindString(11, transcriptKeywords);
      program.bindLong(12, publicAccessWithinOrg ? 1 : 0);
      program.bindLong(13, seenCount);
      program.bindLong(14, anonymousSeenCount);
      program.bindLong(15, watched ? 1 : 0);
      program.bindString(16, extras);
      program.bindLong(17, factory.messageCreateDateAdapter.encode(messageCreateDate));
      program.bindDouble(18, transcriptConfidence);
      program.bindString(19, transcriptSubject);
      program.bindString(20, transcriptStatus);
      program.bindLong(21, factory.cachedDateAdapter.encode(cachedDate));
      program.bindString(22, downloadGroupId);
      program.bindString(23, linkUrl);
      program.bindLong(24, savedInflight ? 1 : 0);
      program.bindString(25, reactions);
      program.bindString(26, gifUrl);
      program.bindString(27, id);
      program.bindString(28, threadId);
    }
  }

  /**
   * The compiled form of MIGRATE_MESSAGE_CREATE_DATE; it has no parameters, so there is nothing to
   * bind before it is run.
   */
  public static final class UpdateMessageCreateDate extends SqlDelightCompiledStatement.Update {
    public UpdateMessageCreateDate(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("UPDATE message\n"
          + "SET message_create_date = create_date\n"
          + "WHERE message_create_date = 0"));
    }
  }

  /**
   * Same SQL as DeleteAllRows; it empties the table but leaves the schema and index in place.
   */
  public static final class DeleteAllMessages extends SqlDelightCompiledStatement.Delete {
    public DeleteAllMessages(SQLiteDatabase db) {
      super(MessageModel.TABLE_NAME, db.compileStatement("DELETE FROM message"));
    }
  }
}
