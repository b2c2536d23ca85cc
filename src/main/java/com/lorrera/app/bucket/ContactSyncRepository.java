package com.lorrera.app.bucket;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.Logger;
import com.lorrera.app.utils.FileUtils2;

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
  private final com.squareup.d.b_2 database;

  private ContactSyncRepository(Context context) {
    database = new com.squareup.d.h.a_2()
        .a()
        .a(DatabaseHelper.getInstance(context), Schedulers.io());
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
    com.squareup.d.b_2.d_2 dbTransaction  = database.d();
    SQLiteDatabase db = database.c();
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
      database.a(statement.a, statement.b);
    }
    dbTransaction.a();
    dbTransaction.c();
  }


  /**
   * An aggregate with no GROUP BY always returns exactly one row, so moveToFirst succeeds. An
   * empty table yields (0, 0). The pair holds the status count first, then the total count.
   */
  public Observable<android.support.v4.n.m<Integer, Integer>> countByStatus(String status) {
    final com.squareup.e.g query = OutboxMessage.FACTORY.countByStatusQuery(status);
    return database.a(query.c, query.a, query.b)
        .map(new Func1<com.squareup.d.h.c_2, android.support.v4.n.m<Integer, Integer>>() {
          @Override
          public android.support.v4.n.m<Integer, Integer> call(com.squareup.d.h.c_2 cursor) {
            Cursor c = cursor.a();
            c.moveToFirst();
            int statusCount = c.getInt(0);
            int totalCount = c.getInt(1);
            android.support.v4.n.m<Integer, Integer> result = new android.support.v4.n.m<Integer, Integer>(statusCount, totalCount);
            c.close();
            return result;
          }
        });
  }

  public Observable<List<OutboxMessage>> queryContacts(String source, String status, int limit) {
    return queryList(OutboxMessage.FACTORY.queryBySourceAndStatus(source, status, limit), OutboxMessage.MAPPER);
  }

  @NonNull
  private <T> Observable<List<T>> queryList(@NonNull final com.squareup.e.g query, @NonNull final com.squareup.e.e_2<T> mapper) {
    return database.a(query.c, query.a, query.b)
        .map(new Func1<com.squareup.d.h.c_2, List<T>>() {
          @Override
          public List<T> call(com.squareup.d.h.c_2 cursor) {
            return readAll(cursor.a(), mapper);
          }
        });
  }

  /**
   * Returns an empty list when the cursor is null or has no rows, and also when mapping throws; in
   * that case the exception is logged. In every case the cursor is closed in finally.
   */
  @NonNull
  private static <T> List<T> readAll(@Nullable final Cursor toClose, @NonNull final com.squareup.e.e_2<T> mapper) {
    try {
      if (toClose != null && toClose.getCount() > 0) {
        toClose.moveToFirst();
        // The list is sized to the row count, since every row is mapped.
        final List<T> items = new ArrayList<T>(toClose.getCount());
        do {
          items.add(mapper.b(toClose));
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
    SyncContactSchema.DeleteAllStatement statement = new SyncContactSchema.DeleteAllStatement(database.c());
    database.a(statement.a, statement.b);
  }

  public void deleteByStatus(String status) {
    SyncContactSchema.DeleteByStatusStatement statement = new SyncContactSchema.DeleteByStatusStatement(database.c());
    statement.bindStatus(status);
    database.a(statement.a, statement.b);
  }
}
