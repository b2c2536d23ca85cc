/*
 * Creates and migrates the local SQLite database that holds the message, bucket and sync_contact
 * tables, each with a unique index. One shared helper instance is kept and handed to BucketTable.
 * A fresh install runs onCreate, which builds the current schema directly. An existing database
 * runs onUpgrade, which adds columns step by step from its stored version. Both paths must end
 * with the same columns, so a schema change needs a DATABASE_VERSION bump, a matching edit in
 * onCreate and a new upgrade step.
 */
package com.lorrera.app.bucket;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Created lazily without locking and never released, so the whole app shares one connection
	 * helper.
	 */
	private static DatabaseHelper instance;

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onCreate or
	 * onUpgrade. Each upgrade step below is keyed to one value up to this number.
	 */
	private static final int DATABASE_VERSION = 17;

	private DatabaseHelper(Context context) {
		super(context, "Helpful", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These statements are the full current schema. They must match what a database reaches
		// after running every onUpgrade step, or fresh and upgraded installs will differ.
		db.execSQL("CREATE TABLE message (\n    thread_id TEXT NOT NULL,\n    id TEXT NOT NULL,\n    create_date INTEGER NOT NULL,\n    default_thumbnail TEXT NOT NULL,\n    seen_by_ids TEXT NOT NULL,\n    mime_type TEXT NOT NULL,\n    organization TEXT NOT NULL,\n    owner_contact_id TEXT NOT NULL,\n    url TEXT NOT NULL,\n    public_media_url TEXT NOT NULL,\n    transcoded_url TEXT NOT NULL,\n    transcript_text TEXT NOT NULL,\n    transcript_keywords TEXT NOT NULL,\n    public_access_within_org INTEGER NOT NULL,\n    seen_count INTEGER NOT NULL,\n    anonymous_seen_count INTEGER NOT NULL,\n    watched INTEGER NOT NULL,\n    extras TEXT NOT NULL,\n    message_create_date INTEGER NOT NULL,\n    transcript_confidence REAL NOT NULL,\n    transcript_subject TEXT NOT NULL,\n    transcript_status TEXT NOT NULL,\n    cached_date INTEGER NOT NULL,\n    download_group_id TEXT NOT NULL,\n    link_url TEXT NOT NULL,\n    saved_inflight INTEGER NOT NULL,\n    reactions TEXT NOT NULL,\n    gif_url TEXT NOT NULL,\n    mentions TEXT NOT NULL\n)");
		db.execSQL("CREATE UNIQUE INDEX idx_thread_id_media_id ON message (thread_id, id)");
		db.execSQL("CREATE TABLE bucket (\n    id TEXT NOT NULL,\n    type TEXT NOT NULL,\n    most_recent_activity_date INTEGER NOT NULL,\n    member_ids TEXT NOT NULL,\n    owner_contact_id TEXT NOT NULL,\n    name TEXT NOT NULL,\n    muted INTEGER NOT NULL,\n    member_count INTEGER NOT NULL,\n    seen_message_ids TEXT NOT NULL,\n    not_seen_message_ids TEXT NOT NULL,\n    msg_owner_id TEXT NOT NULL,\n    msg_keywords TEXT NOT NULL,\n    msg_thumbnail TEXT NOT NULL,\n    msg_seen INTEGER NOT NULL,\n    msg_id TEXT NOT NULL,\n    oldest_unwatched_id TEXT NOT NULL,\n    oldest_unwatched_date INTEGER NOT NULL,\n    oldest_unwatched_url TEXT NOT NULL,\n    oldest_unwatched_mimetype TEXT NOT NULL,\n    msg_transcription TEXT NOT NULL,\n    create_date INTEGER NOT NULL\n)");
		db.execSQL("CREATE UNIQUE INDEX idx_bucket_id ON bucket (id)");
		db.execSQL("CREATE TABLE sync_contact (\n    id TEXT NOT NULL,\n    source TEXT NOT NULL,\n    firstname TEXT,\n    lastname TEXT,\n    email TEXT,\n    phone TEXT,\n    slack TEXT,\n    large_picture_url TEXT,\n    status TEXT NOT NULL\n\n)");
		db.execSQL("CREATE UNIQUE INDEX idx_id ON sync_contact (id)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * The steps are cumulative, not exclusive. Every block whose bound exceeds oldVersion runs, in
	 * order, so a database at version 5 runs steps 6 through 17. Each added NOT NULL column
	 * carries a DEFAULT, because SQLite rejects adding a NOT NULL column without one to existing
	 * rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE bucket\n  ADD msg_id TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE message\n  ADD message_create_date INTEGER NOT NULL DEFAULT 0");
			// Rows that existed before the column was added get 0 from the default and are
			// backfilled from create_date. Later rows with a real value are left alone.
			db.execSQL("UPDATE message\nSET message_create_date = create_date\nWHERE message_create_date = 0");
		}
		if (oldVersion < 4) {
			db.execSQL("CREATE TABLE sync_contact (\n    id TEXT NOT NULL,\n    source TEXT NOT NULL,\n    firstname TEXT,\n    lastname TEXT,\n    email TEXT,\n    phone TEXT,\n    slack TEXT,\n    large_picture_url TEXT,\n    status TEXT NOT NULL\n\n)");
			db.execSQL("CREATE UNIQUE INDEX idx_id ON sync_contact (id)");
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE message\n  ADD transcript_confidence REAL NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE message\n  ADD transcript_subject TEXT NOT NULL DEFAULT ''");
			db.execSQL("ALTER TABLE message\n  ADD transcript_status TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE bucket\n  ADD oldest_unwatched_id TEXT NOT NULL DEFAULT ''");
			db.execSQL("ALTER TABLE bucket\n  ADD oldest_unwatched_date INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE bucket\n  ADD oldest_unwatched_url TEXT NOT NULL DEFAULT ''");
			db.execSQL("ALTER TABLE bucket\n  ADD oldest_unwatched_mimetype TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE message\n  ADD cached_date INTEGER NOT NULL DEFAULT 0");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE message\n  ADD download_group_id TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 9) {
			// Empties the message table while keeping bucket and contact rows.
			db.execSQL("DELETE FROM message");
		}
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE bucket\n  ADD msg_transcription TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 11) {
			db.execSQL("ALTER TABLE message\n  ADD link_url TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 12) {
			// Empties the message table again. The column check below is needed because an upgrade
			// from below 11 has already added link_url in step 11, and adding it twice would fail.
			// For example, from version 10 step 11 adds the column and this scan finds it and
			// skips the ALTER.
			db.execSQL("DELETE FROM message");

			// Add link_url only if the column is still missing
			Cursor cursor = db.rawQuery("PRAGMA table_info(message);", new String[]{});
			boolean foundIt = false;
			cursor.moveToFirst();
			while (true) {
				String columnName = "";
				if (cursor.getColumnCount() > 2) {
					columnName = cursor.getString(1);
				}
				columnName = columnName.toLowerCase();
				if (columnName.equals("link_url")) {
					foundIt = true;
					break;
				}

				// The loop ends either on a match or after the last column row has been checked.
				if (cursor.isLast()) {
					break;
				}
				else {
					cursor.moveToNext();
				}
			}
			if (!foundIt) {
				db.execSQL("ALTER TABLE message\n  ADD link_url TEXT NOT NULL DEFAULT ''");
			}
		}
		if (oldVersion < 13) {
			db.execSQL("ALTER TABLE message\n  ADD saved_inflight INTEGER NOT NULL DEFAULT 0");
		}
		if (oldVersion < 14) {
			db.execSQL("ALTER TABLE message\n  ADD reactions TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 15) {
			db.execSQL("ALTER TABLE message\n  ADD gif_url TEXT NOT NULL DEFAULT ''");
		}
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE bucket\n  ADD create_date INTEGER NOT NULL DEFAULT 0");
		}
		if (oldVersion < 17) {
			db.execSQL("ALTER TABLE message\n  ADD mentions TEXT NOT NULL DEFAULT ''");
		}
	}
}
