/*
 * Keeps the bucket table (one row per conversation thread, either a group or a one-on-one) in step
 * with thread summaries from the server, and reads rows back as Bucket objects. updateBuckets
 * writes every summary inside one transaction and can delete rows the summaries no longer mention.
 * The other writers each change a single row. Reads go either through readBuckets on a plain
 * cursor or through BriteDatabase queries, which run again whenever a write through the same
 * BriteDatabase touches the table. BucketRow turns an optional Video into non-null column values,
 * so the NOT NULL columns always get a value.
 */
package com.lorrera.app.bucket;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.models.ThreadSummary;
import com.lorrera.app.models.Video;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.Logger;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

import rx.Observable;
import rx.functions.Func1;

public class BucketTable {
	private final BriteDatabase db;
	/**
	 * Shared across the app and created lazily by getInstance. There is no locking, so the first
	 * call decides the instance.
	 */
	private static BucketTable instance;

	static final String ONE_ON_ONE_TYPE = "one-on-one";
	static final String GROUP_TYPE = "group";
	/**
	 * Lowest date any derived column can take. latestDate never returns anything earlier, and
	 * one-on-one rows and video-less rows store it in their date columns.
	 */
	static final DateTime EPOCH = DateTime.parse("1970-01-01T00:00:01Z");

	/**
	 * The application context is kept instead of the caller's context, so the single instance does
	 * not hold a short-lived Android component.
	 */
	public static BucketTable getInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new BucketTable(context.getApplicationContext());
		}
		return instance;
	}

	private BucketTable(@NonNull Context context) {
		Logger.infoObject(this, "BucketTable constructor (should happen only once)");
		SqlBrite sqlBrite = new SqlBrite.Builder().build();
		// Every write in this class goes through this wrapper rather than straight to SQLite, so
		// observers from observeBuckets and observeBucketsFor are told of the change. Their
		// queries run on the given scheduler.
		db = sqlBrite.wrapDatabaseHelper(DatabaseHelper.getInstance(context), RemoteRepository.serialScheduler);
	}

	/**
	 * Writes one row per summary and, when clearOtherBuckets is true, deletes every existing row
	 * whose id matched no summary. The reads, writes and deletes share one transaction, so
	 * observers see a single change at the end rather than one per row. For example, with stored
	 * ids {a, b, c}, summaries for a and d, and clearing on, a is rewritten, d is added, and b and
	 * c are deleted.
	 */
	public void updateBuckets(@NonNull String viewerContactId, @NonNull List<ThreadSummary> summaries, boolean clearOtherBuckets) {
		BriteDatabase.Transaction transaction = db.newTransaction();
		try {
		SQLiteDatabase database = db.getWritableDatabase();

		// The ids are read inside the transaction, before any insert, so the set holds only rows
		// that existed before this call.
		List<Bucket> currentBuckets = getBuckets();
		Set<String> oldBucketIds = new HashSet<>();
		for (Bucket bucket : currentBuckets) {
			oldBucketIds.add(bucket.getId());
		}

		BucketModel.InsertStatement insert = new BucketModel.InsertStatement(database, Bucket.FACTORY);
		for (ThreadSummary summary : summaries) {
			VideoGroup group = summary.group();
			String contactId = summary.contactId();
			// A summary can carry both a group and a contact id. The group branch is tested first,
			// so such a summary becomes a group row keyed by the group id.
			boolean inGroup = group != null;
			boolean is1on1 = contactId != null;
			BucketRow mostRecent = BucketRow.fromVideo(viewerContactId, summary.mostRecentVideo());
			BucketRow oldestUnwatched = BucketRow.fromVideo(viewerContactId, summary.oldestUnwatchedVideo());
			DateTime mostRecentActivityDate = latestDate(summary.mostRecentActivityDate(), summary.mostRecentVideo(), null);
			List<String> unwatchedIds = summary.unwatchedVideoIds();
			// For plain-text messages the thumbnail column is written blank, since only media
			// messages have a preview. mostRecent's fields are never null, so equals cannot throw
			// here.
			String oldestDefaultThumbnail = mostRecent.previewUrl;
			if (mostRecent.mimeType.equals("text/plain")) {
				oldestDefaultThumbnail = "";
			}
			if (inGroup) {
				oldBucketIds.remove(group.id());
				// Member ids are joined with commas, and member_count is the size of that same
				// list, so the two columns agree. Blank owner and name become empty strings to fit
				// the NOT NULL columns.
				insert.bind(
						group.id(),
						GROUP_TYPE,
						mostRecentActivityDate,
						StringUtils.joinWithSeparator(group.getMembers(), ","),
						StringUtils.defaultIfEmpty(group.ownerContactId(), ""),
						StringUtils.defaultIfEmpty(group.name(), ""),
						group.muted(),
						group.getMembers().size(),
						"",
						StringUtils.joinWithSeparator(unwatchedIds, ","),
						mostRecent.ownerContactId,
						mostRecent.transcriptKeywords,
						oldestDefaultThumbnail, mostRecent.hasSeenByOthers,
						mostRecent.messageId,
						oldestUnwatched.messageId,
						oldestUnwatched.date,
						oldestUnwatched.url,
						oldestUnwatched.mimeType,
						mostRecent.transcriptText,
						group.createDate());
			} else if (is1on1) {
				// A one-on-one row uses the contact id as both the bucket id and its only listed
				// member. It stores member count 2 (viewer and contact), is never muted, and uses
				// EPOCH as its create date.
				oldBucketIds.remove(contactId);
				insert.bind(
						contactId,
						ONE_ON_ONE_TYPE,
						mostRecentActivityDate,
						contactId,
						"",
						"",
						false,
						2,
						"",
						StringUtils.joinWithSeparator(unwatchedIds, ","),
						mostRecent.ownerContactId,
						mostRecent.transcriptKeywords,
						oldestDefaultThumbnail,
						mostRecent.hasSeenByOthers,
						mostRecent.messageId,
						oldestUnwatched.messageId,
						oldestUnwatched.date,
						oldestUnwatched.url,
						oldestUnwatched.mimeType,
						mostRecent.transcriptText,
						EPOCH);
			} else {
				// A summary with neither a group nor a contact id is reported and skipped. It
				// writes nothing and does not remove any id from oldBucketIds.
				com.crash.reporting.CrashReporter.logException(new RuntimeException("Bucket wasn't a 1:1 or a group"));
				continue;
			}
			db.executeInsert(insert.table, insert.program);
		}

		// Deletion runs only after all inserts. Any id still in the set was not named by any
		// summary in this call.
		if (clearOtherBuckets) {
			BucketModel.DeleteByIdStatement deleteById = new BucketModel.DeleteByIdStatement(database);
			for (String oldId : oldBucketIds) {
				deleteById.bind(oldId);
				db.executeUpdateDelete(deleteById.table, deleteById.program);
			}
		}

		// If anything above throws, the transaction is ended without being marked successful, so
		// none of the inserts or deletes are kept.
		transaction.markSuccessful();
		} finally {
			transaction.end();
		}
	}

	/**
	 * Returns the latest of EPOCH and whichever inputs are present: it sorts them ascending and
	 * takes the last one. For example, a null summary date and a video created after EPOCH give
	 * the video date. With every input null or absent, the result is EPOCH itself. updateBuckets
	 * always passes a null bucket.
	 */
	@NonNull
	private DateTime latestDate(@Nullable DateTime buckDate, @Nullable Video video, @Nullable Bucket bucket) {
		List<DateTime> dates = new ArrayList<>(3);
		dates.add(EPOCH);
		if (buckDate != null) {
			dates.add(buckDate);
		}
		if (video != null && video.createDate() != null) {
			dates.add(video.createDate());
		}
		if (bucket != null) {
			dates.add(bucket.getMostRecentActivityDate());
		}
		Collections.sort(dates, DateTimeComparator.getInstance());
		return dates.get(dates.size() - 1);
	}

	/**
	 * Reads all rows right now on the calling thread, with no observation. The cursor is closed
	 * inside readBuckets.
	 */
	public List<Bucket> getBuckets() {
		SqlDelightStatement bucketQuery = Bucket.FACTORY.selectAllQuery();
		Cursor cursor = db.getReadableDatabase().rawQuery(bucketQuery.statement, bucketQuery.args);
		return readBuckets(cursor);
	}

	/**
	 * Looks up a row by id and returns null when none matches. When rows exist, the first one
	 * mapped is returned.
	 */
	@Nullable
	public Bucket getBucket(@NonNull String threadId) {
		SqlDelightStatement bucketQuery = Bucket.FACTORY.selectByIdQuery(threadId);
		Cursor cursor = db.getReadableDatabase().rawQuery(bucketQuery.statement, bucketQuery.args);
		List<Bucket> bucketList = readBuckets(cursor);
		return bucketList.isEmpty() ? null : bucketList.get(0);
	}

	/**
	 * Maps each row with Bucket.MAPPER and closes the cursor on every path, including when mapping
	 * throws. A null or empty cursor gives an immutable empty list, so callers must not add to the
	 * result.
	 */
	@NonNull
	private List<Bucket> readBuckets(@Nullable Cursor cursor) {
		List<Bucket> buckets;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			buckets = new ArrayList<>();
			try {
			do {
				Bucket bucket = Bucket.MAPPER.map(cursor);
				buckets.add(bucket);
			} while (cursor.moveToNext());
			} finally {
			cursor.close();
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
			buckets = Collections.emptyList();
		}
		return buckets;
	}

	/**
	 * Emits a list of rows whose id equals personId, and emits again after any write through this
	 * BriteDatabase to the tables the query reads. The cursor for each emission is mapped and
	 * closed by readBuckets.
	 */
	@NonNull
	public Observable<List<Bucket>> observeBucketsFor(@NonNull String personId) {
		SqlDelightStatement bucketsQuery = Bucket.FACTORY.selectByIdQuery(personId);
		return db.createQuery(bucketsQuery.tables, bucketsQuery.statement, bucketsQuery.args)
			.map(new Func1<com.squareup.sqlbrite.SqlBrite.Query, List<Bucket>>() {
				@Override
				public List<Bucket> call(com.squareup.sqlbrite.SqlBrite.Query query) {
					Cursor cursor = query.run();
					return readBuckets(cursor);
				}
			});
	}

	/**
	 * Same as observeBucketsFor, but for every row, so subscribers get a fresh full list after
	 * each change, for example once per updateBuckets transaction.
	 */
	@NonNull
	public Observable<List<Bucket>> observeBuckets() {
		SqlDelightStatement bucketsQuery = Bucket.FACTORY.selectAllQuery();
		return db.createQuery(bucketsQuery.tables, bucketsQuery.statement, bucketsQuery.args)
				.map(new Func1<com.squareup.sqlbrite.SqlBrite.Query, List<Bucket>>() {
					@Override
					public List<Bucket> call(com.squareup.sqlbrite.SqlBrite.Query query) {
						Cursor cursor = query.run();
						return readBuckets(cursor);
					}
				});
	}

	/**
	 * Removes every bucket row in one statement. Observers are notified, and they then receive an
	 * empty list from readBuckets.
	 */
	public void deleteAll() {
		BucketModel.DeleteAllStatement deleteAllStatement = new BucketModel.DeleteAllStatement(db.getWritableDatabase());
		db.executeUpdateDelete(deleteAllStatement.table, deleteAllStatement.program);
	}

	/**
	 * Copies the message's thumbnail, mime type, url, transcript fields and public-access flag
	 * onto the existing bucket row with id bucketId. It is run as an update-or-delete statement
	 * and adds no row.
	 */
	public void insertMessage(Message message, String bucketId) {
		BucketModel.UpdateThumbnailStatement updateThumbnailStatement = new BucketModel.UpdateThumbnailStatement(db.getWritableDatabase());
		updateThumbnailStatement.bind(
				message.getDefaultThumbnail(),
				message.getMimeType(),
				message.getUrl(),
				message.getTranscriptKeywords(),
				message.getPublicAccessWithinOrg(),
				message.getTranscriptText(),
				bucketId);
		db.executeUpdateDelete(updateThumbnailStatement.table, updateThumbnailStatement.program);
	}

	/**
	 * Rewrites the group columns (type, members, owner, name, muted, member count) of the row
	 * keyed by the group id. The member list and member count come from the same getMembers call.
	 */
	public void insertGroup(VideoGroup videoGroup) {
		BucketModel.UpdateStatement updateStatement = new BucketModel.UpdateStatement(db.getWritableDatabase());
		updateStatement.bind(
				"group",
				StringUtils.joinWithSeparator(videoGroup.getMembers(), ","),
				videoGroup.getOwnerContactId(),
				StringUtils.defaultIfEmpty(videoGroup.getName(), ""),
				videoGroup.isMuted(),
				videoGroup.getMembers().size(),
				videoGroup.id());
		db.executeUpdateDelete(updateStatement.table, updateStatement.program);
	}

	/**
	 * Writes a group row with all message columns blank, the group's create date as its activity
	 * date, and the current time for both the oldest-unwatched date and the create date.
	 */
	public void updateGroup(VideoGroup videoGroup) {
		BucketModel.InsertStatement insertStatement = new BucketModel.InsertStatement(db.getWritableDatabase(), Bucket.FACTORY);
		insertStatement.bind(
				videoGroup.id(),
				"group",
				videoGroup.createDate(),
				StringUtils.joinWithSeparator(videoGroup.getMembers(), ","),
				videoGroup.getOwnerContactId(),
				videoGroup.getName(),
				videoGroup.isMuted(),
				videoGroup.getMembers().size(),
				"",
				"",
				"",
				"",
				"",
				false,
				"",
				"",
				DateTime.now(),
				"",
				"",
				"",
				DateTime.now());
		db.executeUpdateDelete(insertStatement.table, insertStatement.program);
	}

	/**
	 * Writes a bare row of the caller's type with no members, member count 0, blank message
	 * columns and the current time in all three date columns.
	 */
	public void insertOneOnOne(String bucketId, String type) {
		BucketModel.InsertStatement insertStatement = new BucketModel.InsertStatement(db.getWritableDatabase(), Bucket.FACTORY);
		insertStatement.bind(bucketId, type, DateTime.now(), "", "", "", false, 0, "",
				"", "", "", "", false, "", "", DateTime.now(), "", "", "", DateTime.now());
		db.executeUpdateDelete(insertStatement.table, insertStatement.program);
	}

	/**
	 * Deletes the single row with this id, through BriteDatabase so observers are notified.
	 */
	public void deleteBucket(String bucketId) {
		BucketModel.DeleteByIdStatement deleteByIdStatement = new BucketModel.DeleteByIdStatement(db.getWritableDatabase());
		deleteByIdStatement.bind(bucketId);
		db.executeUpdateDelete(deleteByIdStatement.table, deleteByIdStatement.program);
	}

	public void removeNotSeenMessage(@NonNull String bucketId, @NonNull String messageId) {
		BriteDatabase.Transaction transaction = db.newTransaction();
		try {
		// The read and the rewrite share one transaction, so the id list is not stale when
		// written back. Every column is copied from the old row; only not_seen_message_ids changes.
		Bucket oldBucket = getBucket(bucketId);
		// When no row has this id, nothing is written, but the transaction still commits as an
		// empty one.
		if (oldBucket != null) {
			Collection<String> notSeenMessageIds = oldBucket.getNotSeenMessageIdCollection();
			notSeenMessageIds.remove(messageId);
			Bucket newBucket = oldBucket.builderFrom().setNotSeenMessageIds(StringUtils.joinWithSeparator(notSeenMessageIds, ",")).build();
			BucketModel.InsertStatement insertStatement = new BucketModel.InsertStatement(db.getWritableDatabase(), Bucket.FACTORY);
			insertStatement.bind(
					newBucket.getId(),
					newBucket.getType(),
					newBucket.getMostRecentActivityDate(),
					newBucket.getMemberIds(),
					newBucket.getOwnerContactId(),
					newBucket.getName(),
					newBucket.isMuted(),
					newBucket.getMemberCount(),
					newBucket.getSeenMessageIds(),
					newBucket.getNotSeenMessageIds(),
					newBucket.getMsgOwnerId(),
					newBucket.getMsgKeywords(),
					newBucket.getMsgThumbnail(),
					newBucket.isMsgSeen(),
					newBucket.getMsgId(),
					newBucket.getOldestUnwatchedId(),
					newBucket.getOldestUnwatchedDate(),
					newBucket.getOldestUnwatchedUrl(),
					newBucket.getOldestUnwatchedMimetype(),
					newBucket.getMsgTranscription(),
					newBucket.getCreateDate());
			db.executeUpdateDelete(insertStatement.table, insertStatement.program);
		}
		transaction.markSuccessful();
		} finally {
			transaction.end();
		}
	}

	/**
	 * Holds the message-derived column values for one bucket row. Every field is non-null: a
	 * missing or url-less video gives empty strings, false and EPOCH.
	 */
	private static class BucketRow {
		final String messageId;
		final String previewUrl;
		final String transcriptKeywords;
		final String transcriptText;
		final String ownerContactId;
		final boolean hasSeenByOthers;
		final DateTime date;
		final String url;
		final String mimeType;

		BucketRow(@NonNull String messageId, @NonNull String previewUrl, @NonNull String transcriptKeywords, @NonNull String transcriptText,
				  @NonNull String ownerContactId, boolean hasSeenByOthers, @NonNull DateTime date, @NonNull String url, @NonNull String mimeType) {
			this.messageId = messageId;
			this.previewUrl = previewUrl;
			this.transcriptKeywords = transcriptKeywords;
			this.transcriptText = transcriptText;
			this.ownerContactId = ownerContactId;
			this.hasSeenByOthers = hasSeenByOthers;
			this.date = date;
			this.url = url;
			this.mimeType = mimeType;
		}

		/**
		 * A video whose url is null or blank is treated like no video at all, so its id, thumbnail
		 * and dates are dropped as well.
		 */
		@NonNull
		private static BucketRow fromVideo(@NonNull String viewerContactId, @Nullable Video video) {
			String messageId;
			String previewUrl;
			String transcriptKeywords;
			String transcriptText;
			String ownerContactId;
			boolean hasSeenByOthers;
			DateTime videoCreateDate;
			String url;
			String mimeType;
			if (video == null || !StringUtils.isNotBlank(video.url())) {
				previewUrl = "";
				transcriptKeywords = "";
				transcriptText = "";
				ownerContactId = "";
				hasSeenByOthers = false;
				videoCreateDate = null;
				url = "";
				mimeType = "";
				messageId = "";
			} else {
				messageId = video.id();
				mimeType = StringUtils.defaultIfEmpty(video.mimeType(), "");
				previewUrl = StringUtils.defaultIfEmpty(video.defaultThumbnail(), "");
				// For video mime types with a non-empty animated GIF, the GIF replaces the still
				// thumbnail. For example, "video/mp4" with a GIF gives the GIF, while "image/png"
				// keeps the default thumbnail.
				if (mimeType.contains("video") && StringUtils.isNotEmpty(video.gifAnim())) {
					previewUrl = video.gifAnim();
				}
				transcriptKeywords = StringUtils.defaultIfEmpty(video.getTranscriptKeywords(), "");
				transcriptText = StringUtils.defaultIfEmpty(video.getTranscriptText(), "");
				ownerContactId = StringUtils.defaultIfEmpty(video.ownerContactId(), "");
				// The viewer's own id is removed before the emptiness check. For example, seen by
				// {viewer, A} gives true, while {viewer} alone gives false. The removal works on
				// whatever set getSeenByIds returns.
				Set<String> seenByIds = video.getSeenByIds();
				seenByIds.remove(viewerContactId);
				hasSeenByOthers = !seenByIds.isEmpty();
				videoCreateDate = video.messageCreateDate();
				url = StringUtils.defaultIfEmpty(video.url(), "");
			}
			// A missing message create date becomes EPOCH, which keeps the date column non-null.
			return new BucketRow(
					messageId,
					previewUrl,
					transcriptKeywords,
					transcriptText,
					ownerContactId,
					hasSeenByOthers,
					videoCreateDate == null ? BucketTable.EPOCH : videoCreateDate,
					url,
					mimeType
			);
		}

	}
}
