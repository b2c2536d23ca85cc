package com.lorrera.app.bucket;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface SyncContactSchema {

  String TABLE_NAME = "sync_contact";


  String COLUMN_ID = "id";
  String COLUMN_SOURCE = "source";
  String COLUMN_FIRSTNAME = "firstname";
  String COLUMN_LASTNAME = "lastname";
  String COLUMN_EMAIL = "email";
  String COLUMN_PHONE = "phone";
  String COLUMN_SLACK = "slack";
  String COLUMN_LARGE_PICTURE_URL = "large_picture_url";
  String COLUMN_STATUS = "status";



  String CREATE_TABLE_SQL = ""
      + "CREATE TABLE sync_contact (\n"
      + "    id TEXT NOT NULL,\n"
      + "    source TEXT NOT NULL,\n"
      + "    firstname TEXT,\n"
      + "    lastname TEXT,\n"
      + "    email TEXT,\n"
      + "    phone TEXT,\n"
      + "    slack TEXT,\n"
      + "    large_picture_url TEXT,\n"
      + "    status TEXT NOT NULL\n"
      + "\n"
      + ")";

  /**
   * With this unique index, a REPLACE that reuses an existing id deletes the old row and inserts
   * the new one. So id acts as the key for every save.
   */
  String CREATE_INDEX_SQL = ""
      + "CREATE UNIQUE INDEX idx_id ON sync_contact (id)";

  String DELETE_ALL_SQL = ""
      + "DELETE FROM sync_contact";

  @NonNull
  String getId();

  @NonNull
  String getSource();

  @Nullable
  String getFirstname();

  @Nullable
  String getLastname();

  @Nullable
  String getEmail();

  @Nullable
  String getPhone();

  @Nullable
  String getSlack();

  @Nullable
  String getLargePictureUrl();

  @NonNull
  String getStatus();

  final class ReplaceContactStatement extends SqlDelightCompiledStatement.Insert {
    public ReplaceContactStatement(SQLiteDatabase database) {
      super("sync_contact", database.compileStatement(""
          + "REPLACE INTO sync_contact(\n"
          + "    id,\n"
          + "    source,\n"
          + "    firstname,\n"
          + "    lastname,\n"
          + "    email,\n"
          + "    phone,\n"
          + "    slack,\n"
          + "    large_picture_url,\n"
          + "    status)\n"
          + "VALUES (?,?,?,?,?,?,?,?,?)"));
    }

    /**
     * Bind indexes are 1-based and follow the column order in the REPLACE above. Every call binds
     * all nine slots, null ones included, so a reused statement never carries a value over from
     * the previous contact.
     */
    public void bindContact(@NonNull String id, @NonNull String source, @Nullable String firstname, @Nullable String lastname, @Nullable String email, @Nullable String phone, @Nullable String slack, @Nullable String large_picture_url, @NonNull String status) {
      program.bindString(1, id);
      program.bindString(2, source);
      if (firstname == null) program.bindNull(3);
      else program.bindString(3, firstname);
      if (lastname == null) program.bindNull(4);
      else program.bindString(4, lastname);
      if (email == null) program.bindNull(5);
      else program.bindString(5, email);
      if (phone == null) program.bindNull(6);
      else program.bindString(6, phone);
      if (slack == null) program.bindNull(7);
      else program.bindString(7, slack);
      if (large_picture_url == null) program.bindNull(8);
      else program.bindString(8, large_picture_url);
      program.bindString(9, status);
    }
  }

  final class ContactQueries<T extends SyncContactSchema> {
    public ContactQueries(ContactFactory<T> mapper) {
      this.mapper = mapper;
    }

    public final ContactFactory<T> mapper;

    @Deprecated
    public ContactValues emptyValues() {
      return new ContactValues(null);
    }

    @Deprecated
    public ContactValues valuesOf(SyncContactSchema contact) {
      return new ContactValues(contact);
    }

    /**
     * Null optional values are written into the SQL as the literal null instead of being bound.
     * Numbered placeholders therefore count only the non-null arguments, and args must grow in the
     * same order as the placeholders.
     */
    @Deprecated
    public SqlDelightStatement replaceQuery(@NonNull final String id, @NonNull final String source, @Nullable final String firstname, @Nullable final String lastname, @Nullable final String email, @Nullable final String phone, @Nullable final String slack, @Nullable final String large_picture_url, @NonNull final String status) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "REPLACE INTO sync_contact(\n"
          + "    id,\n"
          + "    source,\n"
          + "    firstname,\n"
          + "    lastname,\n"
          + "    email,\n"
          + "    phone,\n"
          + "    slack,\n"
          + "    large_picture_url,\n"
          + "    status)\n"
          + "VALUES (");
      sql.append('?').append(1); 
      args.add(id);
      sql.append(",");
      sql.append('?').append(2); 
      args.add(source);
      sql.append(",");
      if (firstname == null) {
        sql.append("null");
      } else {
        // The placeholder number is args.size() + 1, so it matches the position of the value
        // appended next. For example, with firstname null and lastname "x", the SQL gets
        // "?1,?2,null,?3".
        sql.append('?').append(args.size() + 1); 
        args.add(firstname);
      }
      sql.append(",");
      if (lastname == null) {
        sql.append("null");
      } else {
        sql.append('?').append(args.size() + 1); 
        args.add(lastname);
      }
      sql.append(",");
      if (email == null) {
        sql.append("null");
      } else {
        sql.append('?').append(args.size() + 1); 
        args.add(email);
      }
      sql.append(",");
      if (phone == null) {
        sql.append("null");
      } else {
        sql.append('?').append(args.size() + 1); 
        args.add(phone);
      }
      sql.append(",");
      if (slack == null) {
        sql.append("null");
      } else {
        sql.append('?').append(args.size() + 1); 
        args.add(slack);
      }
      sql.append(",");
      if (large_picture_url == null) {
        sql.append("null");
      } else {
        sql.append('?').append(args.size() + 1); 
        args.add(large_picture_url);
      }
      sql.append(",");
      sql.append('?').append(args.size() + 1); 
      args.add(status);
      sql.append(")");
      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.singleton("sync_contact"));
    }

    /**
     * COUNT skips NULL, and the CASE yields NULL for any row whose status does not match. So
     * status_count counts only matching rows, while total_count counts all rows. For example, 10
     * rows with 3 of them matching gives (3, 10). status_count must stay the first selected
     * column, because callers read column 0 as the status count.
     */
    public SqlDelightStatement countByStatusQuery( @NonNull final String status) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "SELECT status_count, total_count from (\n"
          + "    SELECT Count(*) as total_count,\n"
          + "    COUNT(CASE WHEN status=");
      sql.append('?').append(1); 
      args.add(status);
      sql.append(" THEN 1 END) as status_count\n"
          + "    from sync_contact\n"
          + ")");
      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.singleton("sync_contact"));
    }

    /**
     * limit is appended to the SQL as a number, not bound as an argument. In SQLite a negative
     * LIMIT means no limit.
     */
    public SqlDelightStatement queryBySourceAndStatus( @NonNull final String source, @NonNull final String status, long limit) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "SELECT *\n"
          + "FROM sync_contact\n"
          + "WHERE source=");
      sql.append('?').append(1); 
      args.add(source);
      sql.append(" AND status=");
      sql.append('?').append(2); 
      args.add(status);
      sql.append("\n"
          + "LIMIT ").append(limit);
      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.singleton("sync_contact"));
    }

    @Deprecated
    public SqlDelightStatement deleteByStatusQuery( @NonNull final String status) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "DELETE FROM sync_contact WHERE status=");
      sql.append('?').append(1); 
      args.add(status);
      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.singleton("sync_contact"));
    }

    /**
     * Reads the first two columns of each row as longs.
     */
    public <R extends LongPair> LongPairMapper<R> longPairCursor(LongPairFactory<R> factory) {
      return new LongPairMapper<R>(factory);
    }

    public ContactMapper<T> contactMapper() {
      return new ContactMapper<T>(this);
    }
  }

  /**
   * Building this from null leaves the ContentValues empty. The setters also store null values as
   * explicit entries.
   */
  final class ContactValues {
    protected final ContentValues values = new ContentValues();

    ContactValues(@Nullable SyncContactSchema model) {
      if (model != null) {
        setId(model.getId());
        setSource(model.getSource());
        setFirstname(model.getFirstname());
        setLastname(model.getLastname());
        setEmail(model.getEmail());
        setPhone(model.getPhone());
        setSlack(model.getSlack());
        setLargePictureUrl(model.getLargePictureUrl());
        setStatus(model.getStatus());
      }
    }

    public ContentValues getValues() {
      return values;
    }

    public ContactValues setId(String id) {
      values.put(COLUMN_ID, id);
      return this;
    }

    public ContactValues setSource(String source) {
      values.put(COLUMN_SOURCE, source);
      return this;
    }

    public ContactValues setFirstname(String firstname) {
      values.put(COLUMN_FIRSTNAME, firstname);
      return this;
    }

    public ContactValues setLastname(String lastname) {
      values.put(COLUMN_LASTNAME, lastname);
      return this;
    }

    public ContactValues setEmail(String email) {
      values.put(COLUMN_EMAIL, email);
      return this;
    }

    public ContactValues setPhone(String phone) {
      values.put(COLUMN_PHONE, phone);
      return this;
    }

    public ContactValues setSlack(String slack) {
      values.put(COLUMN_SLACK, slack);
      return this;
    }

    public ContactValues setLargePictureUrl(String large_picture_url) {
      values.put(COLUMN_LARGE_PICTURE_URL, large_picture_url);
      return this;
    }

    public ContactValues setStatus(String status) {
      values.put(COLUMN_STATUS, status);
      return this;
    }
  }

  final class ContactMapper<T extends SyncContactSchema> implements RowMapper<T> {
    public ContactMapper(ContactQueries<T> contactQueries) {
      this.queries = contactQueries;
    }

    private final ContactQueries<T> queries;

    @Override
    public T map(@NonNull Cursor cursor) {
      return readContact(cursor);
    }

    /**
     * Column indexes 0 to 8 assume the CREATE TABLE column order, which is what SELECT * returns.
     * Columns 0, 1 and 8 are NOT NULL, so they are read without an isNull check.
     */
    public T readContact(@NonNull final Cursor cursor) {
      return queries.mapper.create(cursor.getString(0), cursor.getString(1), cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3), cursor.isNull(4) ? null : cursor.getString(4), cursor.isNull(5) ? null : cursor.getString(5), cursor.isNull(6) ? null : cursor.getString(6), cursor.isNull(7) ? null : cursor.getString(7), cursor.getString(8));
    }

  }

  interface ContactFactory<T extends SyncContactSchema> {
    T create(@NonNull String id, @NonNull String source, @Nullable String firstname, @Nullable String lastname, @Nullable String email, @Nullable String phone, @Nullable String slack, @Nullable String large_picture_url, @NonNull String status);
  }

  interface LongPair {
    long getFirst();

    long getSecond();
  }

  interface LongPairFactory<T extends LongPair> {
    T create(long first, long second);
  }

  final class LongPairMapper<T extends LongPair> implements RowMapper<T> {
    public LongPairMapper(LongPairFactory<T> longPairFactory) {
      this.factory = longPairFactory;
    }

    private final LongPairFactory<T> factory;

    @NonNull
    @Override
    public T map(@NonNull Cursor cursor) {
      return readLongPair(cursor);
    }

    @NonNull
    public T readLongPair(@NonNull final Cursor cursor) {
      return factory.create(cursor.getLong(0), cursor.getLong(1));
    }

  }

  final class DeleteAllStatement extends SqlDelightCompiledStatement.Delete {
    public DeleteAllStatement(SQLiteDatabase database) {
      super("sync_contact", database.compileStatement(""
          + "DELETE FROM sync_contact"));
    }

  }

  final class DeleteByStatusStatement extends SqlDelightCompiledStatement.Delete {
    public DeleteByStatusStatement(SQLiteDatabase database) {
      super("sync_contact", database.compileStatement(""
          + "DELETE FROM sync_contact WHERE status=?"));
    }

    public void bindStatus(@NonNull String status) {
      program.bindString(1, status);
    }
  }

}
