package com.lorrera.app.bucket;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.lorrera.app.Logger;
import com.lorrera.app.utils.FileUtils2;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContactSyncRepository {
  public static final String STATUS_QUEUED = "QUEUED";
  public static final String STATUS_UPLOADED = "UPLOADED";

  private static ContactSyncRepository INSTANCE = null;
  private final BriteDatabase database;

  private ContactSyncRepository(Context context) {
    database = new SqlBrite.Builder()
        .build()
        .wrapDatabaseHelper(DatabaseHelper.getInstance(context), Schedulers.io());
  }

  /**
   * The application context is kept so the singleton does not hold on to the caller's context.
   */
  public static ContactSyncRepository getInstance(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new ContactSyncRepository(context.getApplicationContext());
    }
    return INSTANCE;
  }

  /**
   * One statement is compiled and then re-bound for each contact. Because of the unique id index,
   * a contact whose id is already stored replaces that row. An empty list writes nothing.
   */
  public void saveContacts(List<OutboxMessage> contacts) {
    BriteDatabase.Transaction dbTransaction  = database.newTransaction();
    SQLiteDatabase db = database.getWritableDatabase();
    SyncContactSchema.ReplaceContactStatement statement = new SyncContactSchema.ReplaceContactStatement(db);
    for (OutboxMessage contact : contacts) {
      statement.bindContact(contact.getId(),
          contact.getSource(),
          contact.getFirstname(),
          contact.getLastname(),
          contact.getEmail(),
          contact.getPhone(),
          contact.getSlack(),
          contact.getLargePictureUrl(),
          contact.getStatus());
      database.executeUpdateDelete(statement.table, statement.program);
    }
    dbTransaction.markSuccessful();
    dbTransaction.end();
  }


  /**
   * An aggregate with no GROUP BY always returns exactly one row, so moveToFirst succeeds. An
   * empty table yields (0, 0). The pair holds the status count first, then the total count.
   */
  public Observable<Pair<Integer, Integer>> countByStatus(String status) {
    final SqlDelightStatement query = OutboxMessage.FACTORY.countByStatusQuery(status);
    return database.createQuery(query.tables, query.statement, query.args)
        .map(new Func1<SqlBrite.Query, Pair<Integer, Integer>>() {
          @Override
          public Pair<Integer, Integer> call(SqlBrite.Query cursor) {
            Cursor c = cursor.run();
            c.moveToFirst();
            int statusCount = c.getInt(0);
            int totalCount = c.getInt(1);
            Pair<Integer, Integer> result = new Pair<Integer, Integer>(statusCount, totalCount);
            c.close();
            return result;
          }
        });
  }

  public Observable<List<OutboxMessage>> queryContacts(String source, String status, int limit) {
    return queryList(OutboxMessage.FACTORY.queryBySourceAndStatus(source, status, limit), OutboxMessage.MAPPER);
  }

  @NonNull
  private <T> Observable<List<T>> queryList(@NonNull final SqlDelightStatement query, @NonNull final RowMapper<T> mapper) {
    return database.createQuery(query.tables, query.statement, query.args)
        .map(new Func1<SqlBrite.Query, List<T>>() {
          @Override
          public List<T> call(SqlBrite.Query cursor) {
            return readAll(cursor.run(), mapper);
          }
        });
  }

  /**
   * Returns an empty list when the cursor is null or has no rows, and also when mapping throws; in
   * that case the exception is logged. In every case the cursor is closed in finally.
   */
  @NonNull
  private static <T> List<T> readAll(@Nullable final Cursor toClose, @NonNull final RowMapper<T> mapper) {
    try {
      if (toClose != null && toClose.getCount() > 0) {
        toClose.moveToFirst();
        // The list is sized to the row count, since every row is mapped.
        final List<T> items = new ArrayList<T>(toClose.getCount());
        do {
          items.add(mapper.map(toClose));
        } while (toClose.moveToNext());
        toClose.close();
        return items;
      }
    } catch (Exception e) {
      Logger.error("Failed to query", e);
    }finally {
      FileUtils2.closeQuietly(toClose);
    }
    return Collections.emptyList();
  }

  /**
   * Each call compiles a new statement against the current database.
   */
  public void clear() {
    SyncContactSchema.DeleteAllStatement statement = new SyncContactSchema.DeleteAllStatement(database.getWritableDatabase());
    database.executeUpdateDelete(statement.table, statement.program);
  }

  public void deleteByStatus(String status) {
    SyncContactSchema.DeleteByStatusStatement statement = new SyncContactSchema.DeleteByStatusStatement(database.getWritableDatabase());
    statement.bindStatus(status);
    database.executeUpdateDelete(statement.table, statement.program);
  }
}
