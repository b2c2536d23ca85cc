/*
 * Describes the bucket SQLite table and what is needed to read and write it: schema and index SQL,
 * column-name constants, ALTER statements that add later columns, and the getters every row model
 * exposes. Factory pairs a Creator with three DateTime-to-Long adapters. Writes go through the
 * adapters' encode, either into a SqlDelightStatement built as text, into ContentValues via
 * ValuesBuilder, or into the compiled statement classes that bind by position. Reads go the other
 * way: Mapper takes a cursor over SELECT * rows, decodes the date columns and hands the 21 values
 * to the Creator, so the column order in CREATE_TABLE_SQL, the Creator parameters and the Mapper's
 * cursor indexes must stay in step.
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

public interface BucketModel {

    /**
     * Clears every row of bucket while keeping the table and its index; DeleteAllStatement
     * compiles the same SQL.
     */
    String ADD_DELETE_ALL_SQL = "DELETE FROM bucket";

    /**
     * Each ADD_* statement adds one column as NOT NULL with a default, which SQLite requires for
     * an added NOT NULL column; existing rows take '' for text columns and 0 for date columns.
     * ALTER appends at the end of the table and Mapper reads SELECT * by position, so these must
     * be applied in the order CREATE_TABLE_SQL lists the columns, msg_id through create_date, for
     * cursor indexes 14 to 20 to match.
     */
    String ADD_MSG_ID_SQL = "ALTER TABLE bucket\n"
            + "  ADD msg_id TEXT NOT NULL DEFAULT ''";

    String ADD_OLDEST_UNWATCHED_ID_SQL = "ALTER TABLE bucket\n"
            + "  ADD oldest_unwatched_id TEXT NOT NULL DEFAULT ''";

    /**
     * Rows that predate this column hold 0, which is the Long the oldest-unwatched adapter's
     * decode then receives for them.
     */
    String ADD_OLDEST_UNWATCHED_DATE_SQL = "ALTER TABLE bucket\n"
            + "  ADD oldest_unwatched_date INTEGER NOT NULL DEFAULT 0";

    String ADD_OLDEST_UNWATCHED_URL_SQL = "ALTER TABLE bucket\n"
            + "  ADD oldest_unwatched_url TEXT NOT NULL DEFAULT ''";

    String ADD_OLDEST_UNWATCHED_MIMETYPE_SQL = "ALTER TABLE bucket\n"
            + "  ADD oldest_unwatched_mimetype TEXT NOT NULL DEFAULT ''";

    String ADD_MSG_TRANSCRIPTION_SQL = "ALTER TABLE bucket\n"
            + "  ADD msg_transcription TEXT NOT NULL DEFAULT ''";

    /**
     * As with the unwatched date, older rows get 0 here, and that 0 goes through the create-date
     * adapter's decode on read.
     */
    String ADD_CREATE_DATE_SQL = "ALTER TABLE bucket\n"
            + "  ADD create_date INTEGER NOT NULL DEFAULT 0";
    /**
     * The table name for {@code BucketModel}.
     */
    String TABLE_NAME = "bucket";

    /**
     * Stores the bucket ID.
     */
    String ID = "id";

    /**
     * Stores the bucket type, such as one-on-one or group.
     */
    String TYPE = "type";

    /**
     * Stores the date of the most recent activity in the bucket.
     */
    String MOST_RECENT_ACTIVITY_DATE = "most_recent_activity_date";

    /**
     * A list of comma delimited ids of members in the bucket.
     */
    String MEMBER_IDS = "member_ids";

    /**
     * Stores the id of the owner of the bucket.
     */
    String OWNER_CONTACT_ID = "owner_contact_id";

    /**
     * Name of the bucket.
     */
    String NAME = "name";

    /**
     * A flag telling us if the bucket is muted.
     */
    String MUTED = "muted";

    /**
     * The number of members in the bucket.
     */
    String MEMBER_COUNT = "member_count";

    /**
     * Comma delimited list of messages that this user has seen.
     */
    String SEEN_MESSAGE_IDS = "seen_message_ids";

    /**
     * Comma delimited list of messages that this user has not seen.
     */
    String NOT_SEEN_MESSAGE_IDS = "not_seen_message_ids";

    /**
     * Column name for msg_owner_id; the thumbnail update rewrites it together with the other msg_*
     * columns.
     */
    String MSG_OWNER_ID = "msg_owner_id";

    /**
     * Column name for msg_keywords; among the SQL statements here, only the insert and the
     * thumbnail update write it.
     */
    String MSG_KEYWORDS = "msg_keywords";

    /**
     * The message thumbnail.
     */
    String MSG_THUMBNAIL = "msg_thumbnail";

    /**
     * Whether the current user has seen the message.
     */
    String MSG_SEEN = "msg_seen";

    /**
     * The id of the message.
     */
    String MSG_ID = "msg_id";

    /**
     * The id of the oldest message that the current user has *not* watched.
     */
    String OLDEST_UNWATCHED_ID = "oldest_unwatched_id";

    /**
     * The date of the oldest message that the current user has *not* watched.
     */
    String OLDEST_UNWATCHED_DATE = "oldest_unwatched_date";

    /**
     * The url of the oldest message that the current user has *not* watched.
     */
    String OLDEST_UNWATCHED_URL = "oldest_unwatched_url";

    /**
     * The mimetype of the oldest message that the current user has *not* watched.
     */
    String OLDEST_UNWATCHED_MIMETYPE = "oldest_unwatched_mimetype";

    /**
     * The transcription of the message.
     */
    String MSG_TRANSCRIPTION = "msg_transcription";

    /**
     * The create date of the bucket.
     */
    String CREATE_DATE = "create_date";

    /**
     * Query to create table {@code bucket}.
     */
    String CREATE_TABLE_SQL = "CREATE TABLE bucket (\n"
            + "    id TEXT NOT NULL,\n"
            + "    type TEXT NOT NULL,\n"
            + "    most_recent_activity_date INTEGER NOT NULL,\n"
            + "    member_ids TEXT NOT NULL,\n"
            + "    owner_contact_id TEXT NOT NULL,\n"
            + "    name TEXT NOT NULL,\n"
            + "    muted INTEGER NOT NULL,\n"
            + "    member_count INTEGER NOT NULL,\n"
            + "    seen_message_ids TEXT NOT NULL,\n"
            + "    not_seen_message_ids TEXT NOT NULL,\n"
            + "    msg_owner_id TEXT NOT NULL,\n"
            + "    msg_keywords TEXT NOT NULL,\n"
            + "    msg_thumbnail TEXT NOT NULL,\n"
            + "    msg_seen INTEGER NOT NULL,\n"
            + "    msg_id TEXT NOT NULL,\n"
            + "    oldest_unwatched_id TEXT NOT NULL,\n"
            + "    oldest_unwatched_date INTEGER NOT NULL,\n"
            + "    oldest_unwatched_url TEXT NOT NULL,\n"
            + "    oldest_unwatched_mimetype TEXT NOT NULL,\n"
            + "    msg_transcription TEXT NOT NULL,\n"
            + "    create_date INTEGER NOT NULL\n"
            + ")";

    /**
     * Makes id unique, so the REPLACE INTO used for inserts deletes any existing row with the same
     * id before adding the new one: inserting id "x" twice leaves one row holding the second
     * call's values. It also serves the WHERE id = lookups below.
     */
    String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX idx_bucket_id ON bucket (id)";
    /**
     * Value of the id column, the key every update, select-by-id and delete statement here matches
     * on.
     */
    @NonNull
    String getId();

    /**
     * Returns the value of the {@code type} column.
     */
    @NonNull String getType();

    /**
     * Returns the value of the {@code most_recent_activity_date} column.
     */
    @NonNull DateTime getMostRecentActivityDate();

    /**
     * Returns the value of the {@code member_ids} column.
     */
    @NonNull String getMemberIds();

    /**
     * Returns the value of the {@code owner_contact_id} column.
     */
    @NonNull String getOwnerContactId();

    /**
     * Returns the value of the {@code name} column.
     */
    @NonNull String getName();

    /**
     * Returns the value of the {@code muted} column.
     */
    boolean isMuted();

    /**
     * Returns the value of the {@code member_count} column.
     */
    long getMemberCount();

    /**
     * Returns the value of the {@code seen_message_ids} column.
     */
    @NonNull String getSeenMessageIds();

    /**
     * Returns the value of the {@code not_seen_message_ids} column.
     */
    @NonNull String getNotSeenMessageIds();

    /**
     * Value of the msg_owner_id column; together with msg_keywords and msg_thumbnail below it is
     * read from cursor indexes 10 to 12.
     */
    @NonNull String getMsgOwnerId();

    @NonNull String getMsgKeywords();

    @NonNull String getMsgThumbnail();

    /**
     * Returns the value of the {@code msg_seen} column.
     */
    boolean isMsgSeen();

    /**
     * Returns the value of the {@code msg_id} column.
     */
    @NonNull String getMsgId();

    /**
     * @return the id of the oldest message in the bucket that the current user has not watched.
     */
    @NonNull String getOldestUnwatchedId();

    /**
     * @return the created date of the oldest message in the bucket that the current user has not watched.
     */
    @NonNull DateTime getOldestUnwatchedDate();

    /**
     * @return the url of the oldest message in the bucket that the current user has not watched.
     */
    @NonNull String getOldestUnwatchedUrl();

    /**
     * @return the mimetype of the oldest message in the bucket that the current user has not watched.
     */
    @NonNull String getOldestUnwatchedMimetype();

    /**
     * Value of the msg_transcription column, read from cursor index 19 and written by the
     * thumbnail update alongside the other msg_* columns.
     */
    @NonNull String getMsgTranscription();

    /**
     * Returns the value of the {@code create_date} column.
     */
    @NonNull DateTime getCreateDate();

    /**
     * Receives the 21 column values in table order, the same order Mapper reads them from the
     * cursor and InsertStatement binds them; dates arrive already decoded and the two flags as
     * booleans.
     */
    interface Creator<T extends BucketModel> {
        T create(@NonNull String id, @NonNull String type, @NonNull DateTime mostRecentActivityDate, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String seenMessageIds, @NonNull String notSeenMessageIds, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgThumbnail, boolean msgSeen, @NonNull String msgId, @NonNull String oldestUnwatchedId, @NonNull DateTime oldestUnwatchedDate, @NonNull String oldestUnwatchedUrl, @NonNull String oldestUnwatchedMimetype, @NonNull String msgTranscription, @NonNull DateTime createDate);
    }

    /**
     * Holds the Creator that turns a row into T, plus one adapter per DateTime column. Each
     * adapter converts between the DateTime and the Long kept in the INTEGER column: encode() on write,
     * decode() on read.
     */
    final class Factory<T extends BucketModel> {
        /**
         * Called by Mapper once per row; Bucket.FACTORY supplies one that builds a BucketValue.
         */
        public final Creator<T> creator;

        /**
         * Converts most_recent_activity_date, the column selectAllQuery orders by, so the
         * newest-first order depends on the Long this adapter produces.
         */
        public final ColumnAdapter<DateTime, Long> mostRecentActivityDateAdapter;

        /**
         * Converts oldest_unwatched_date for inserts, ValuesBuilder and Mapper.
         */
        public final ColumnAdapter<DateTime, Long> oldestUnwatchedDateAdapter;

        /**
         * Converts create_date for inserts, ValuesBuilder and Mapper.
         */
        public final ColumnAdapter<DateTime, Long> createDateAdapter;

        public Factory(Creator<T> creator,
                       ColumnAdapter<DateTime, Long> mostRecentActivityDateAdapter,
                       ColumnAdapter<DateTime, Long> oldestUnwatchedDateAdapter,
                       ColumnAdapter<DateTime, Long> createDateAdapter) {
            this.creator = creator;
            this.mostRecentActivityDateAdapter = mostRecentActivityDateAdapter;
            this.oldestUnwatchedDateAdapter = oldestUnwatchedDateAdapter;
            this.createDateAdapter = createDateAdapter;
        }

        /**
         * Creates a new builder to build values to insert in {@code bucket}.
         */
        @Deprecated
        public ValuesBuilder newBuilder() {
            // A null model means the builder starts with empty ContentValues; only columns later
            // set through its setters are present.
            return new ValuesBuilder(null, mostRecentActivityDateAdapter, oldestUnwatchedDateAdapter, createDateAdapter);
        }

        /**
         * Creates a new builder to build values derived from {@code model} to insert in
         * {@code bucket}.
         */
        @Deprecated
        public ValuesBuilder newBuilderFrom(BucketModel model) {
            // Copies all 21 columns from model into the new builder, encoding its dates with this
            // factory's adapters.
            return new ValuesBuilder(model, mostRecentActivityDateAdapter, oldestUnwatchedDateAdapter, createDateAdapter);
        }

        /**
         * Deprecated: see {@link InsertStatement#bind(String,
         * String, DateTime, String, String, String, boolean, long, String, String, String, String,
         * String, boolean, String, String, DateTime, String, String, String, DateTime)}.
         */
        @Deprecated
        public SqlDelightStatement insertQuery(@NonNull String id, @NonNull String type, @NonNull DateTime mostRecentActivityDate, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String seenMessageIds, @NonNull String notSeenMessageIds, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgThumbnail, boolean msgSeen, @NonNull String msgId, @NonNull String oldestUnwatchedId, @NonNull DateTime oldestUnwatchedDate, @NonNull String oldestUnwatchedUrl, @NonNull String oldestUnwatchedMimetype, @NonNull String msgTranscription, @NonNull DateTime createDate) {
            // String columns go through numbered placeholders with their values in args, while the
            // three dates, two flags and member_count are written as literals into the SQL text.
            // The placeholder numbers therefore differ from column positions: member_ids is the
            // fourth column but ?3, because the date before it takes no placeholder, and
            // msg_transcription ends at ?15.
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("REPLACE INTO bucket(\n"
                    + "    id,\n"
                    + "    type,\n"
                    + "    most_recent_activity_date,\n"
                    + "    member_ids,\n"
                    + "    owner_contact_id,\n"
                    + "    name,\n"
                    + "    muted,\n"
                    + "    member_count,\n"
                    + "    seen_message_ids,\n"
                    + "    not_seen_message_ids,\n"
                    + "    msg_owner_id,\n"
                    + "    msg_keywords,\n"
                    + "    msg_thumbnail,\n"
                    + "    msg_seen,\n"
                    + "    msg_id,\n"
                    + "    oldest_unwatched_id,\n"
                    + "    oldest_unwatched_date,\n"
                    + "    oldest_unwatched_url,\n"
                    + "    oldest_unwatched_mimetype,\n"
                    + "    msg_transcription,\n"
                    + "    create_date\n"
                    + ") VALUES (");
            query.append('?').append(1);
            args.add(id);
            query.append(",");
            query.append('?').append(2);
            args.add(type);
            query.append(",");
            // encode yields a Long, appended as its decimal text.
            query.append(mostRecentActivityDateAdapter.encode(mostRecentActivityDate));
            query.append(",");
            query.append('?').append(3);
            args.add(memberIds);
            query.append(",");
            query.append('?').append(4);
            args.add(ownerContactId);
            query.append(",");
            query.append('?').append(5);
            args.add(name);
            query.append(",");
            // Booleans become the literal 1 or 0, and Mapper turns only 1 back into true.
            query.append((muted ? 1 : 0));
            query.append(",");
            // The long is appended directly, e.g. 3 becomes the text 3 in the VALUES list.
            query.append(memberCount);
            query.append(",");
            query.append('?').append(6);
            args.add(seenMessageIds);
            query.append(",");
            query.append('?').append(7);
            args.add(notSeenMessageIds);
            query.append(",");
            query.append('?').append(8);
            args.add(msgOwnerId);
            query.append(",");
            query.append('?').append(9);
            args.add(msgKeywords);
            query.append(",");
            query.append('?').append(10);
            args.add(msgThumbnail);
            query.append(",");
            query.append((msgSeen ? 1 : 0));
            query.append(",");
            query.append('?').append(11);
            args.add(msgId);
            query.append(",");
            query.append('?').append(12);
            args.add(oldestUnwatchedId);
            query.append(",");
            query.append(oldestUnwatchedDateAdapter.encode(oldestUnwatchedDate));
            query.append(",");
            query.append('?').append(13);
            args.add(oldestUnwatchedUrl);
            query.append(",");
            query.append('?').append(14);
            args.add(oldestUnwatchedMimetype);
            query.append(",");
            query.append('?').append(15);
            args.add(msgTranscription);
            // Closes the VALUES list after the encoded create date.
            query.append(",").append(createDateAdapter.encode(createDate)).append(")");
            // args holds 15 strings in placeholder order, matching ?1 to ?15, and the statement
            // reports bucket as the table it touches.
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.singleton("bucket"));
        }

        /**
         * Deprecated: see {@link UpdateStatement#bind(String,
         * String, String, String, boolean, long, String)}.
         */
        @Deprecated
        public SqlDelightStatement updateMainQuery(@NonNull String type, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String id) {
            // Rewrites only the membership and naming columns of the row with the given id;
            // message, seen-list and date columns keep their stored values. Five strings are bound
            // and muted and member_count are inlined, e.g. muted false with 2 members appends
            // muted = 0 and member_count = 2. An unknown id matches no row, and nothing changes.
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("UPDATE bucket\n"
                    + "SET type = ");
            query.append('?').append(1);
            args.add(type);
            query.append(",\n    member_ids = ");
            query.append('?').append(2);
            args.add(memberIds);
            query.append(",\n    owner_contact_id = ");
            query.append('?').append(3);
            args.add(ownerContactId);
            query.append(",\n    name = ");
            query.append('?').append(4);
            args.add(name);
            query.append(",\n    muted = ");
            query.append((muted ? 1 : 0));
            query.append(",\n    member_count = ");
            query.append(memberCount);
            query.append("\n"
                    + "WHERE id = ");
            // id is bound last, as ?5, to fill the WHERE clause.
            query.append('?').append(5);
            args.add(id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.singleton("bucket"));
        }

        /**
         * Deprecated: see {@link
         * UpdateThumbnailStatement#bind(String, String, String, String, boolean, String, String)}.
         */
        @Deprecated
        public SqlDelightStatement updateThumbnailQuery(@NonNull String msgThumbnail, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgTranscription, boolean msgSeen, @NonNull String msgId, @NonNull String id) {
            // Rewrites the msg_* columns of one bucket id together; type, members, dates and the
            // unwatched columns are untouched. msg_seen is inlined as 1 or 0, and the other six
            // values are bound as ?1 to ?6, the id being ?6.
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("UPDATE bucket\n"
                    + "SET msg_thumbnail = ");
            query.append('?').append(1);
            args.add(msgThumbnail);
            query.append(",\n    msg_owner_id = ");
            query.append('?').append(2);
            args.add(msgOwnerId);
            query.append(",\n    msg_keywords = ");
            query.append('?').append(3);
            args.add(msgKeywords);
            query.append(",\n    msg_transcription = ");
            query.append('?').append(4);
            args.add(msgTranscription);
            query.append(",\n    msg_seen = ");
            query.append((msgSeen ? 1 : 0));
            query.append(",\n    msg_id = ");
            query.append('?').append(5);
            args.add(msgId);
            query.append("\n"
                    + "WHERE id = ");
            query.append('?').append(6);
            args.add(id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.singleton("bucket"));
        }

        public SqlDelightStatement selectAllQuery() {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            // Rows of type 'saves' are left out and the rest come newest first by
            // most_recent_activity_date; rows with equal dates have no defined order. There are no
            // arguments, so args stays empty.
            query.append("SELECT *\n"
                    + "FROM bucket\n"
                    + "WHERE type <> 'saves'"
                    + "\nORDER BY most_recent_activity_date DESC");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.singleton("bucket"));
        }

        public SqlDelightStatement selectByIdQuery(@NonNull String id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT *\n"
                    + "FROM bucket\n"
                    + "WHERE id = ");
            // The unique index on id allows at most one match; an unknown id gives an empty
            // result.
            query.append('?').append(1);
            args.add(id);
            query.append("\n"
                    + "LIMIT 1");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.singleton("bucket"));
        }

        /**
         * Deprecated: see {@link DeleteByIdStatement#bind(String)}.
         */
        @Deprecated
        public SqlDelightStatement deleteByIdQuery(@NonNull String id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("DELETE FROM bucket\n"
                    + "WHERE id = ");
            // Deletes at most one row because id is unique; an unknown id deletes nothing.
            query.append('?').append(1);
            args.add(id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.singleton("bucket"));
        }

        public Mapper<T> rowMapper() {
            // A fresh Mapper over this factory; cursorMapper builds the same thing.
            return new Mapper<>(this);
        }

        public Mapper<T> cursorMapper() {
            return new Mapper<>(this);
        }
    }

    /**
     * Inject values into {@code bucket}.
     */
    final class ValuesBuilder {
        /**
         * Accumulates column-to-value pairs; put replaces an earlier value for the same column, so
         * the last setter call wins.
         */
        protected final ContentValues values = new ContentValues();

        private final ColumnAdapter<DateTime, Long> mostRecentActivityDateAdapter;

        private final ColumnAdapter<DateTime, Long> oldestUnwatchedDateAdapter;

        private final ColumnAdapter<DateTime, Long> createDateAdapter;

        ValuesBuilder(@Nullable BucketModel model,
                      ColumnAdapter<DateTime, Long> mostRecentActivityDateAdapter,
                      ColumnAdapter<DateTime, Long> oldestUnwatchedDateAdapter,
                      ColumnAdapter<DateTime, Long> createDateAdapter) {
            // The adapters are assigned first because the date setters called during the model
            // copy below use them.
            this.mostRecentActivityDateAdapter = mostRecentActivityDateAdapter;
            this.oldestUnwatchedDateAdapter = oldestUnwatchedDateAdapter;
            this.createDateAdapter = createDateAdapter;
            // With a model, all 21 columns are copied; without one, values stays empty.
            if (model != null) {
                setId(model.getId());
                setType(model.getType());
                setMostRecentActivityDate(model.getMostRecentActivityDate());
                setMemberIds(model.getMemberIds());
                setOwnerContactId(model.getOwnerContactId());
                setName(model.getName());
                setMuted(model.isMuted());
                setMemberCount(model.getMemberCount());
                setSeenMessageIds(model.getSeenMessageIds());
                setNotSeenMessageIds(model.getNotSeenMessageIds());
                setMsgOwnerId(model.getMsgOwnerId());
                setMsgKeywords(model.getMsgKeywords());
                setMsgThumbnail(model.getMsgThumbnail());
                setMsgSeen(model.isMsgSeen());
                setMsgId(model.getMsgId());
                setOldestUnwatchedId(model.getOldestUnwatchedId());
                setOldestUnwatchedDate(model.getOldestUnwatchedDate());
                setOldestUnwatchedUrl(model.getOldestUnwatchedUrl());
                setOldestUnwatchedMimetype(model.getOldestUnwatchedMimetype());
                setMsgTranscription(model.getMsgTranscription());
                setCreateDate(model.getCreateDate());
            }
        }

        /**
         * Returns values set in this builder.
         */
        public ContentValues getValues() {
            // Returns the same ContentValues the setters write into, so setter calls made
            // afterwards still change what the caller holds.
            return values;
        }

        public ValuesBuilder setId(String id) {
            values.put(ID, id);
            return this;
        }

        public ValuesBuilder setType(String type) {
            values.put(TYPE, type);
            return this;
        }

        public ValuesBuilder setMostRecentActivityDate(@NonNull DateTime mostRecentActivityDate) {
            // Stored as the adapter's Long, not as a DateTime.
            values.put(MOST_RECENT_ACTIVITY_DATE, mostRecentActivityDateAdapter.encode(mostRecentActivityDate));
            return this;
        }

        public ValuesBuilder setMemberIds(String memberIds) {
            values.put(MEMBER_IDS, memberIds);
            return this;
        }

        public ValuesBuilder setOwnerContactId(String ownerContactId) {
            values.put(OWNER_CONTACT_ID, ownerContactId);
            return this;
        }

        public ValuesBuilder setName(String name) {
            values.put(NAME, name);
            return this;
        }

        public ValuesBuilder setMuted(boolean muted) {
            // Flags are stored as 1 or 0, matching Mapper's == 1 check on read.
            values.put(MUTED, (muted ? 1 : 0));
            return this;
        }

        public ValuesBuilder setMemberCount(long memberCount) {
            // Put as a long, keeping the full range of member_count.
            values.put(MEMBER_COUNT, memberCount);
            return this;
        }

        public ValuesBuilder setSeenMessageIds(String seenMessageIds) {
            values.put(SEEN_MESSAGE_IDS, seenMessageIds);
            return this;
        }

        public ValuesBuilder setNotSeenMessageIds(String notSeenMessageIds) {
            values.put(NOT_SEEN_MESSAGE_IDS, notSeenMessageIds);
            return this;
        }

        public ValuesBuilder setMsgOwnerId(String msgOwnerId) {
            values.put(MSG_OWNER_ID, msgOwnerId);
            return this;
        }

        public ValuesBuilder setMsgKeywords(String msgKeywords) {
            values.put(MSG_KEYWORDS, msgKeywords);
            return this;
        }

        public ValuesBuilder setMsgThumbnail(String msgThumbnail) {
            values.put(MSG_THUMBNAIL, msgThumbnail);
            return this;
        }

        public ValuesBuilder setMsgSeen(boolean msgSeen) {
            values.put(MSG_SEEN, (msgSeen ? 1 : 0));
            return this;
        }

        public ValuesBuilder setMsgId(String msgId) {
            values.put(MSG_ID, msgId);
            return this;
        }

        public ValuesBuilder setOldestUnwatchedId(String oldestUnwatchedId) {
            values.put(OLDEST_UNWATCHED_ID, oldestUnwatchedId);
            return this;
        }

        public ValuesBuilder setOldestUnwatchedDate(@NonNull DateTime oldestUnwatchedDate) {
            // Encoded with the oldest-unwatched adapter; each date column uses its own adapter
            // field even when, as in Bucket, all three are the same instance.
            values.put(OLDEST_UNWATCHED_DATE, oldestUnwatchedDateAdapter.encode(oldestUnwatchedDate));
            return this;
        }

        public ValuesBuilder setOldestUnwatchedUrl(String oldestUnwatchedUrl) {
            values.put(OLDEST_UNWATCHED_URL, oldestUnwatchedUrl);
            return this;
        }

        public ValuesBuilder setOldestUnwatchedMimetype(String oldestUnwatchedMimetype) {
            values.put(OLDEST_UNWATCHED_MIMETYPE, oldestUnwatchedMimetype);
            return this;
        }

        public ValuesBuilder setMsgTranscription(String msgTranscription) {
            values.put(MSG_TRANSCRIPTION, msgTranscription);
            return this;
        }

        public ValuesBuilder setCreateDate(@NonNull DateTime createDate) {
            // Encoded with the create-date adapter, so the stored value is the Long that Mapper
            // decodes back.
            values.put(CREATE_DATE, createDateAdapter.encode(createDate));
            return this;
        }
    }

    /**
     * Binds arguments to an {@code InsertStatement}.
     */
    final class InsertStatement extends SqlDelightCompiledStatement.Insert {
        /**
         * Supplies the three date adapters used in bind.
         */
        private final Factory<? extends BucketModel> factory;

        public InsertStatement(SQLiteDatabase database, Factory<? extends BucketModel> factory) {
            // Compiled once against the database with 21 positional placeholders in column order;
            // REPLACE means a row with an existing id is overwritten through the unique index.
            super("bucket", database.compileStatement("REPLACE INTO bucket(\n"
                    + "    id,\n"
                    + "    type,\n"
                    + "    most_recent_activity_date,\n"
                    + "    member_ids,\n"
                    + "    owner_contact_id,\n"
                    + "    name,\n"
                    + "    muted,\n"
                    + "    member_count,\n"
                    + "    seen_message_ids,\n"
                    + "    not_seen_message_ids,\n"
                    + "    msg_owner_id,\n"
                    + "    msg_keywords,\n"
                    + "    msg_thumbnail,\n"
                    + "    msg_seen,\n"
                    + "    msg_id,\n"
                    + "    oldest_unwatched_id,\n"
                    + "    oldest_unwatched_date,\n"
                    + "    oldest_unwatched_url,\n"
                    + "    oldest_unwatched_mimetype,\n"
                    + "    msg_transcription,\n"
                    + "    create_date\n"
                    + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"));
            this.factory = factory;
        }

        public void bind(@NonNull String id, @NonNull String type, @NonNull DateTime mostRecentActivityDate, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String seenMessageIds, @NonNull String notSeenMessageIds, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgThumbnail, boolean msgSeen, @NonNull String msgId, @NonNull String oldestUnwatchedId, @NonNull DateTime oldestUnwatchedDate, @NonNull String oldestUnwatchedUrl, @NonNull String oldestUnwatchedMimetype, @NonNull String msgTranscription, @NonNull DateTime createDate) {
            program.bindString(1, id);
            program.bindString(2, type);
            // Position 3 takes the encoded Long of the activity date; the oldest unwatched and
            // create dates go through their own adapters the same way.
            program.bindLong(3, factory.mostRecentActivityDateAdapter.encode(mostRecentActivityDate));
            program.bindString(4, memberIds);
            program.bindString(5, ownerContactId);
            program.bindString(6, name);
            // true binds 1 and false binds 0.
            program.bindLong(7, (muted ? 1 : 0));
            program.bindLong(8, memberCount);
            program.bindString(9, seenMessageIds);
            program.bindString(10, notSeenMessageIds);
            program.bindString(11, msgOwnerId);
            program.bindString(12, msgKeywords);
            program.bindString(13, msgThumbnail);
            program.bindLong(14, (msgSeen ? 1 : 0));
            program.bindString(15, msgId);
            program.bindString(16, oldestUnwatchedId);
            program.bindLong(17, factory.oldestUnwatchedDateAdapter.encode(oldestUnwatchedDate));
            program.bindString(18, oldestUnwatchedUrl);
            program.bindString(19, oldestUnwatchedMimetype);
            program.bindString(20, msgTranscription);
            program.bindLong(21, factory.createDateAdapter.encode(createDate));
        }
    }

    /**
     * Binds arguments to an {@code UpdateStatement}.
     */
    final class UpdateStatement extends SqlDelightCompiledStatement.Update {
        public UpdateStatement(SQLiteDatabase database) {
            // Compiled with seven placeholders; the first six set columns and the seventh is the
            // WHERE id.
            super("bucket", database.compileStatement("UPDATE bucket\n"
                    + "SET type = ?,\n"
                    + "    member_ids = ?,\n"
                    + "    owner_contact_id = ?,\n"
                    + "    name = ?,\n"
                    + "    muted = ?,\n"
                    + "    member_count = ?\n"
                    + "WHERE id = ?"));
        }

        /**
         * Binding order follows the SET list with id last at 7; swapping any two would write the
         * wrong columns or match no row.
         */
        public void bind(@NonNull String type, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String id) {
            program.bindString(1, type);
            program.bindString(2, memberIds);
            program.bindString(3, ownerContactId);
            program.bindString(4, name);
            program.bindLong(5, (muted ? 1 : 0));
            program.bindLong(6, memberCount);
            program.bindString(7, id);
        }
    }

    /**
     * Binds arguments to an {@code UpdateThumbnailStatement}.
     */
    final class UpdateThumbnailStatement extends SqlDelightCompiledStatement.Update {
        public UpdateThumbnailStatement(SQLiteDatabase database) {
            // Seven placeholders: six msg_* columns in SET order, then the id.
            super("bucket", database.compileStatement("UPDATE bucket\n"
                    + "SET msg_thumbnail = ?,\n"
                    + "    msg_owner_id = ?,\n"
                    + "    msg_keywords = ?,\n"
                    + "    msg_transcription = ?,\n"
                    + "    msg_seen = ?,\n"
                    + "    msg_id = ?\n"
                    + "WHERE id = ?"));
        }

        /**
         * Position 5 carries msg_seen as 1 or 0 and position 7 the bucket id.
         */
        public void bind(@NonNull String msgThumbnail, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgTranscription, boolean msgSeen, @NonNull String msgId, @NonNull String id) {
            program.bindString(1, msgThumbnail);
            program.bindString(2, msgOwnerId);
            program.bindString(3, msgKeywords);
            program.bindString(4, msgTranscription);
            program.bindLong(5, (msgSeen ? 1 : 0));
            program.bindString(6, msgId);
            program.bindString(7, id);
        }
    }

    /**
     * Deletes all rows from {@code bucket}.
     */
    final class DeleteAllStatement extends SqlDelightCompiledStatement.Delete {
        public DeleteAllStatement(SQLiteDatabase database) {
            // Has no placeholders, so there is no bind method; executing it empties the table.
            super("bucket", database.compileStatement("DELETE FROM bucket"));
        }
    }

    /**
     * Binds arguments to an {@code DeleteByIdStatement}.
     */
    final class DeleteByIdStatement extends SqlDelightCompiledStatement.Delete {
        public DeleteByIdStatement(SQLiteDatabase database) {
            // One placeholder, for the id in the WHERE clause.
            super("bucket", database.compileStatement("DELETE FROM bucket\n"
                    + "WHERE id = ?"));
        }

        public void bind(@NonNull String id) {
            program.bindString(1, id);
        }
    }

    /**
     * Turns the current cursor row into T through the factory's creator; it keeps no per-row
     * state, so one instance can serve any number of rows.
     */
    final class Mapper<T extends BucketModel> implements RowMapper<T> {
        private final Factory<T> factory;

        public Mapper(Factory<T> factory) {
            this.factory = factory;
        }

        /**
         * Reads columns by position 0 to 20, so it needs SELECT * on a table whose column order
         * matches CREATE_TABLE_SQL and a cursor already on a row. Flags are true only when the
         * stored integer is exactly 1: 1 gives true, 0 or 2 give false. Dates pass through getLong
         * and the matching adapter's decode.
         */
        public T map(@NonNull Cursor cursor) {
            return factory.creator.create(cursor.getString(0), // id
                    cursor.getString(1), // type
                    factory.mostRecentActivityDateAdapter.decode(cursor.getLong(2)), // most_recent_activity_date
                    cursor.getString(3), // member_ids
                    cursor.getString(4), // owner_contact_id
                    cursor.getString(5), // name
                    cursor.getInt(6) == 1, // muted
                    cursor.getLong(7), // member_count
                    cursor.getString(8), // seen_message_ids
                    cursor.getString(9), // not_seen_message_ids
                    cursor.getString(10), // msg_owner_id
                    cursor.getString(11), // msg_keywords
                    cursor.getString(12), // msg_thumbnail
                    cursor.getInt(13) == 1, // msg_seen
                    cursor.getString(14), // msg_id
                    cursor.getString(15), // oldest_unwatched_id
                    factory.oldestUnwatchedDateAdapter.decode(cursor.getLong(16)), // oldest_unwatched_date
                    cursor.getString(17), // oldest_unwatched_url
                    cursor.getString(18), // oldest_unwatched_mimetype
                    cursor.getString(19), // msg_transcription
                    factory.createDateAdapter.decode(cursor.getLong(20)) // create_date
            );
        }
    }
}
