/*
 * Keeps a local SQLite cache of video messages and exposes it both as synchronous reads and as
 * RxJava streams. All access goes through one BriteDatabase built over DatabaseHelper, so writes
 * made here notify the observe* streams whose tables they touch. syncBucket and pruneBucket
 * reconcile a fetched VideoBucket with the stored rows of its thread inside a transaction. Every
 * row insert funnels through saveVideo, which flattens a Video into the insert statement's
 * columns. saveInFlight caches an outgoing request with its JSON as the row's extra, and
 * deleteUnsentMessages later reads pending rows back to mark stalled sends as errors or drop them.
 */
package com.lorrera.app.bucket;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.api.ApiException;
import com.lorrera.app.cache2.VideoCacheManager;
import com.lorrera.app.models.Mention;
import com.lorrera.app.models.Reaction;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.models.Transcript;
import com.lorrera.app.models.Video;
import com.lorrera.app.models.VideoBucket;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.FileUtils2;
import com.lorrera.app.utils.ObjectUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.MediaService;
import com.squareup.moshi.Types;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightStatement;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Storage to cache videos.
 */
public class VideoRepository {

  /**
   * Shared instance handed out by getInstance; it is created on the first call and then reused.
   */
  private static VideoRepository instance;

  /**
   * Builds the instance lazily from the application context, so only that context reaches
   * DatabaseHelper; later calls return the same instance and ignore their argument.
   */
  public static VideoRepository getInstance(@NonNull Context context) {
    if (instance == null) {
      instance = new VideoRepository(context.getApplicationContext());
    }
    return instance;
  }

  private final BriteDatabase database;

  public VideoRepository(@NonNull Context context) {
    // SqlBrite wraps the shared DatabaseHelper, and query notifications are delivered on the io
    // scheduler, so observers receive rows off the main thread unless they switch back.
    this.database = new SqlBrite.Builder().build().wrapDatabaseHelper(DatabaseHelper.getInstance(context), Schedulers.io());
  }

  BriteDatabase getDatabase() {
    return database;
  }

  public void clear() {
    // Runs the generated DeleteAllRows statement through the BriteDatabase rather than the raw
    // SQLiteDatabase, so open observe* streams on that table are notified.
    MessageModel.DeleteAllRows deleteAllRows = new MessageModel.DeleteAllRows(database.getWritableDatabase());
    database.executeUpdateDelete(deleteAllRows.table, deleteAllRows.program);
  }

  /**
   * Retrieves all stored messages.
   *
   * @return the deserialized rows, or an empty list otherwise.
   */
  @NonNull
  public List<Message> getAll() {
    return queryList(Message.FACTORY.selectAllStatement());
  }

  @NonNull
  private List<Message> queryList(SqlDelightStatement query) {
    List<Message> items;
    Cursor cursor = database.getReadableDatabase().rawQuery(query.statement, query.args);
    try {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        items = new ArrayList<>();
        do {
          Message message = Message.MESSAGE_ADAPTER.map(cursor);
          items.add(message);
        } while (cursor.moveToNext());
      } else {
        items = Collections.emptyList();
      }
    } finally {
      cursor.close();
    }
    return items;
  }

  /**
   * Synchronize the cache of videos to the latest requested greedily.
   *
   * @param contactId the contact id.
   * @param videoBucket the video bucket.
   */
  public void syncBucket(@NonNull String contactId, @NonNull VideoBucket videoBucket, @NonNull String downloadGroupId, boolean addTo) {
    // Returns before opening a transaction when the bucket has no videos, so an empty fetch
    // neither saves nor relabels anything.
    if (CollectionUtils.isEmpty(videoBucket.videos())) {
      Logger.infoObject(this, "bucket was empty. nothing to sync");
      return;
    }
    // A blank group id is only logged; the sync still proceeds with it.
    if (StringUtils.isNullOrBlank(downloadGroupId)) {
      Logger.infoObject(this, "sync requires a group id!");
    }
    // All reads and writes below share one transaction, which commits only if markSuccessful is
    // reached; an exception skips that call and end() in finally rolls everything back.
    BriteDatabase.Transaction transaction = database.newTransaction();
    try {
    String threadId = videoBucket.getThreadId();
    // A single-video bucket keeps the group the message already belongs to, if it has one.
    // Example: stored m1 in group "g1" with requested group "g2" is saved again with "g1". When
    // addTo is true the row is not rewritten, so the chosen id is only logged.
    if (videoBucket.getVideos().size() == 1) {
      Video video = videoBucket.getVideos().get(0);
      Message existing = findById(video.id());
      String useDownloadGroupId;
      if (existing != null) {
        // Keep the existing download group id, falling back to the requested one
        useDownloadGroupId = StringUtils.defaultIfEmpty(existing.getDownloadGroupId(), downloadGroupId);
      } else {
        useDownloadGroupId = downloadGroupId;
      }
      Logger.infoObject(this, "single entry for download group: {} with msgId: {}", useDownloadGroupId, video.id());
      if (!addTo) {
        saveVideo(contactId, threadId, video, null, useDownloadGroupId, false);
      }
    } else {
      // For larger buckets the thread's stored rows are indexed by message id, so each incoming
      // video is matched without a query per video.
      Map<String, Message> messageMap = new HashMap<>();
      for (Message message : queryByThreadId(threadId)) {
        messageMap.put(message.getId(), message);
      }
      // Collects the distinct, non-blank group ids that matching rows held before, excluding the
      // requested one; each video is then saved with the requested group id unless addTo is set.
      Set<String> oldDownloadGroupIds = new HashSet<>();
      for (Video video : videoBucket.getVideos()) {
        Message existing = messageMap.get(video.id());
        if (existing != null) {
          // Replace only those if different
          String previousDownloadGroupId = existing.getDownloadGroupId();
          if (StringUtils.isNotBlank(previousDownloadGroupId) && !downloadGroupId.equals(previousDownloadGroupId)) {
            oldDownloadGroupIds.add(previousDownloadGroupId);
          }
        }
        if (!addTo) {
          saveVideo(contactId, threadId, video, null, downloadGroupId, false);
        }
      }
      // Moves each previous group onto the requested one, binding the new id first and the old id
      // second. Example: stored m1 in "g1" and m2 in "g2", requested "g3" for [m1, m2]: the set is
      // {g1, g2} and the statement runs with (g3, g1) and then (g3, g2). This runs even when addTo
      // skipped the saves.
      if (CollectionUtils.isNotEmpty(oldDownloadGroupIds)) {
        MessageModel.UpdateDownloadGroupId updateDownloadGroupId = new MessageModel.UpdateDownloadGroupId(database.getWritableDatabase());
        for (String prevDownloadGroupId : oldDownloadGroupIds) {
          // The compiled statement is rebound and reused for each previous id instead of being
          // recreated.
          updateDownloadGroupId.bind(downloadGroupId, prevDownloadGroupId);
          database.executeUpdateDelete(updateDownloadGroupId.table, updateDownloadGroupId.program);
        }
      }
    }

    transaction.markSuccessful();
    } finally {
      transaction.end();
    }
  }

  /**
   * Synchronous read of one thread's rows, used by both reconciliation methods.
   */
  private List<Message> queryByThreadId(String threadId) {
    return queryList(Message.FACTORY.selectByThreadStatement(threadId));
  }

  /**
   * Synchronize the cache of videos to the latest requested, and prune all other bucket records.
   *
   * @param contactId the contact id.
   * @param videoBucket the video bucket.
   */
  public void pruneBucket(@NonNull String contactId, @NonNull VideoBucket videoBucket) {
    // One transaction, so the re-saves and the deletions are committed together or not at all.
    BriteDatabase.Transaction transaction = database.newTransaction();
    try {
    SQLiteDatabase db = database.getWritableDatabase();
    MessageModel.DeleteMessage deleteStatement = new MessageModel.DeleteMessage(db);
    List<Message> videoList = queryByThreadId(videoBucket.getThreadId());
    // Keys are "threadId/messageId" strings, split back into the two key columns before deleting.
    // Rows whose isLocal() is true are not added, so locally created messages survive a prune.
    Set<String> itemsToDelete = new HashSet<>();
    for (Message message : videoList) {
      if (!message.isLocal()) {
        itemsToDelete.add(message.getThreadId() + "/" + message.getId());
      }
    }
    // Each bucket video is removed from the delete set and saved again with an empty group id,
    // which takes it out of any download group. Example: thread t1 holds remote a, remote b and
    // local c; a bucket of [a] re-saves a, keeps c and deletes only t1/b.
    for (Video video : videoBucket.getVideos()) {
      String threadId = videoBucket.getThreadId();
      itemsToDelete.remove(threadId + "/" + video.id());
      saveVideo(contactId, threadId, video, null, "", false); // Clean up download group!
    }
    // pk[0] is the thread id and pk[1] the message id, the same bind order deleteByKey uses for
    // DeleteMessage.
    for (String itemToDelete : itemsToDelete) {
      String[] pk = itemToDelete.split("/");
      deleteStatement.bind(pk[0], pk[1]);
      database.executeUpdateDelete(deleteStatement.table, deleteStatement.program);
    }
    transaction.markSuccessful();
    } finally {
      transaction.end();
    }
  }

  /**
   * Inserts one row built from a Video through the BriteDatabase, so observers are notified.
   * agentId is removed from the seen-by set, and the row counts as watched when agentId owns the
   * video. extra carries serialized data, the request JSON in saveInFlight's case; null becomes an
   * empty string.
   */
  private void saveVideo(@NonNull String agentId,
                         @NonNull String threadId,
                         @NonNull Video video,
                         @Nullable String extra,
                         String downloadGroupId,
                         boolean addToSaves) {

    SQLiteDatabase db = database.getWritableDatabase();

    MessageModel.InsertMessage insertRecord = new MessageModel.InsertMessage(db, Message.FACTORY);

    // The stored seen-by list and count exclude the agent. Example: seen by {me, x, y} with
    // agentId me stores x and y joined by a comma and a count of 2.
    Set<String> seenByIds = video.getSeenByIds();
    seenByIds.remove(agentId);
    // A missing create date falls back to now, and a missing messageCreateDate later falls back to
    // this value.
    DateTime createDate = ObjectUtils.firstNonNull(video.createDate(), DateTime.now());
    // links, reactions and mentions start as the JSON empty array and are serialized with the
    // shared adapter only when non-empty, so a null or empty list is stored as "[]".
    String links = "[]";
    if (CollectionUtils.isNotEmpty(video.links())) {
      Type type = Types.newParameterizedType(List.class, Types.newParameterizedType(Map.class, String.class, Object.class));
      links = HelpfulApplication.retrofit.adapter(type).toJson(video.links());
    }
    String reactions = "[]";
    if (!CollectionUtils.isEmpty(video.reactions())) {
      Type type = Types.newParameterizedType(List.class, Reaction.class);
      reactions = HelpfulApplication.retrofit.adapter(type).toJson(video.reactions());
    }
    String mentions = "[]";
    if (CollectionUtils.isNotEmpty(video.mentions())) {
      Type type = Types.newParameterizedType(List.class, Mention.class);
      mentions = HelpfulApplication.retrofit.adapter(type).toJson(video.mentions());
    }
    // Arguments must follow the generated InsertMessage bind order; missing text fields become "",
    // the transcript confidence defaults to 1, and only the group id is passed exactly as given.
    insertRecord.bind(
        threadId,
        video.id(),
        createDate,
        StringUtils.defaultIfEmpty(video.defaultThumbnail(), ""),
        StringUtils.joinWithSeparator(seenByIds, ","),
        StringUtils.defaultIfEmpty(video.mimeType(), ""),
        StringUtils.defaultIfEmpty(video.organization(), ""),
        StringUtils.defaultIfEmpty(video.ownerContactId(), ""),
        StringUtils.defaultIfEmpty(video.url(), ""),
        StringUtils.defaultIfEmpty(video.publicMediaUrl(), ""),
        StringUtils.defaultIfEmpty(video.transcodedUrl(), ""),
        StringUtils.defaultIfEmpty(video.getTranscriptText(), ""),
        StringUtils.defaultIfEmpty(video.getTranscriptKeywords(), ""),
        video.publicAccessWithinOrg(),
        seenByIds.size(),
        video.getPublicViewCount(),
        agentId.equals(video.ownerContactId()) || video.isWatched(),
        StringUtils.defaultIfEmpty(extra, ""),
        ObjectUtils.firstNonNull(video.messageCreateDate(), createDate),
        ObjectUtils.firstNonNull(video.getTranscriptConfidence(), 1f),
        StringUtils.defaultIfEmpty(video.getTranscriptSubject(), ""),
        StringUtils.defaultIfEmpty(video.getTranscriptStatus(), ""),
        DateTime.now(),
        downloadGroupId,
        StringUtils.defaultIfEmpty(links, "[]"),
        addToSaves,
        reactions,
        StringUtils.defaultIfEmpty(video.gifAnim(), ""),
        StringUtils.defaultIfEmpty(mentions, "")
    );
    database.executeInsert(insertRecord.table, insertRecord.program);
  }

  /**
   * Replaces the link url stored for one message, writing an empty string when linkUrl is empty.
   */
  public void updateRecordText(@NonNull String messageId, @NonNull String linkUrl) {
    SQLiteDatabase db = database.getWritableDatabase();

    MessageModel.UpdateLinkUrl updateLinkUrl = new MessageModel.UpdateLinkUrl(db);
    updateLinkUrl.bind(StringUtils.defaultIfEmpty(linkUrl, ""), messageId);
    database.executeUpdateDelete(updateLinkUrl.table, updateLinkUrl.program);
  }

  /**
   * Updates the transcript columns of an existing row with the same defaults saveVideo uses: empty
   * strings for missing text and 1 for a missing confidence.
   */
  public void saveTranscript(@NonNull String messageId, @NonNull Transcript transcript) {
    SQLiteDatabase db = database.getWritableDatabase();

    MessageModel.UpdateTranscript updateTranscript = new MessageModel.UpdateTranscript(db);
    updateTranscript.bind(
        StringUtils.defaultIfEmpty(transcript.text(), ""),
        StringUtils.defaultIfEmpty(transcript.keywords(), ""),
        ObjectUtils.firstNonNull(transcript.confidence(), 1f),
        StringUtils.defaultIfEmpty(transcript.subject(), ""),
        StringUtils.defaultIfEmpty(transcript.status(), ""),
        messageId);
    database.executeUpdateDelete(updateTranscript.table, updateTranscript.program);
  }

  /**
   * Caches an outgoing request as a message row; the whole request is serialized to JSON and
   * stored as the row's extra.
   */
  public void saveInFlight(@NonNull SendMessageRequest request) {
    String serialized = HelpfulApplication.retrofit.adapter(SendMessageRequest.class).toJson(request);
    Message savedMessage = findById(request.id());

    // The links list holds exactly one map, which is empty when there is no link url, so saveVideo
    // sees a non-empty list and stores "[{}]" rather than "[]".
    Map<String, Object> urlObject = new HashMap<>();
    if (request.linkUrl() != null) {
      urlObject.put("url", request.linkUrl());
    }

    // Fallback mime type by file type, kept only when MediaService throws ApiException.
    String mimeType = request.fileType() == SendMessageRequest.FileType.VIDEO ? "video/mp4" : "image/jpg";

    try {
      // Prefer the mime type derived from the request itself
      mimeType = MediaService.getMimeType(request);
    } catch (ApiException e) {
      Logger.warn(e.getLocalizedMessage());
    }

    // The url prefers the request's local file path, then the url of an already cached row with
    // the same id, else null, which saveVideo stores as an empty string.
    Video.Builder builder = Video.builder()
        .id(request.id())
        .links(Collections.singletonList(urlObject))
        .mimeType(mimeType)
        .createDate(request.createdAt())
        .url(request.file() != null ? request.file().getAbsolutePath() : savedMessage != null ? savedMessage.getUrl() : null)
        .ownerContactId(request.authorId());
    // Copies the transcript from the cached row so that re-saving an in-flight message, for
    // example after a status change, keeps it.
    if (savedMessage != null) {
      builder.transcript(Transcript.builder()
          .text(savedMessage.getTranscriptText())
          .subject(savedMessage.getTranscriptSubject())
          .status(savedMessage.getTranscriptStatus())
          .keywords(savedMessage.getTranscriptKeywords())
          .confidence(savedMessage.getTranscriptConfidence())
          .build()
      );
    }
    Video video = builder.build();
    Logger.infoObject(this, "Saving inflight with threadId: {} and video: {} and extras: {}",
        request.getThreadId(),
        video,
        serialized);
    // Saved with an empty download group and the author as agent; since the owner is also the
    // author, the author is dropped from seen-by and the row counts as watched.
    saveVideo(
        request.authorId(),
        request.getThreadId(),
        video,
        serialized,
        "",
        request.addToSaves()
    );
  }

  @NonNull
  private Observable<List<Message>> observeQuery(@NonNull SqlDelightStatement query) {
    return observeQuery(query, Message.MESSAGE_ADAPTER);
  }

  @NonNull
  private <T> Observable<List<T>> observeQuery(@NonNull SqlDelightStatement query, @NonNull RowMapper<T> mapper) {
    // Passing the statement's tables to createQuery makes SqlBrite re-run the query whenever one
    // of them is written through this BriteDatabase; each run's cursor is mapped and closed by
    // readAll.
    return database.createQuery((Iterable<String>) query.tables, query.statement, query.args)
        .map(new Func1<SqlBrite.Query, List<T>>() {
          @Override
          public List<T> call(SqlBrite.Query result) {
            return readAll(result.run(), mapper);
          }
        });
  }

  @NonNull
  public Observable<List<Message>> observeAll() {
    return observeQuery(Message.FACTORY.selectAllStatement());
  }

  @NonNull
  public Observable<List<Message>> observeByThreadId(@NonNull String threadId) {
    return observeQuery(Message.FACTORY.selectByThreadStatement(threadId));
  }

  @NonNull
  public Observable<List<Message>> observeByGroupAndId(@NonNull String groupId, @NonNull String messageId) {
    return observeQuery(Message.FACTORY.selectDownloadGroupStatement(groupId, messageId));
  }

  @NonNull
  public Observable<List<Message>> observeByGroup(@NonNull String groupId) {
    return observeQuery(Message.FACTORY.selectByThreadDescStatement(groupId));
  }

  @NonNull
  public Observable<List<Message>> observeByStatus(@NonNull String status) {
    return observeQuery(Message.FACTORY.selectExtrasStatement(status));
  }

  /**
   * Uses the same statement as findById, but emits every matching row and re-emits on change.
   */
  @NonNull
  public Observable<List<Message>> observeByMessageId(@NonNull String id) {
    return observeQuery(Message.FACTORY.selectLatestCachedStatement(id));
  }

  @NonNull
  public Observable<List<Message>> observePending() {
    return observeQuery(Message.FACTORY.selectWithExtrasStatement());
  }

  @NonNull
  public Observable<List<String>> observeIdsByThread(@NonNull String threadId) {
    // Maps rows with STRING_ADAPTER instead of MESSAGE_ADAPTER, so each row yields one string.
    return observeQuery(Message.FACTORY.selectOwnersStatement(threadId), Message.STRING_ADAPTER);
  }

  /**
   * Synchronous lookup that returns the first row whose id equals videoId exactly, or null when
   * none does; a failed query also yields null because readAll returns an empty list on errors.
   */
  @Nullable
  public Message findById(@NonNull String videoId) {
    SqlDelightStatement query = Message.FACTORY.selectLatestCachedStatement(videoId);
    List<Message> results = readAll(database.query(query.statement, query.args), Message.MESSAGE_ADAPTER);
    for (Message redeemModel : results) {
      if (redeemModel.getId().equals(videoId)) {
        return redeemModel;
      }
    }
    return null;
  }

  @NonNull
  private static <T> List<T> readAll(@Nullable Cursor cursor, @NonNull RowMapper<T> mapper) {
    try {
      List<T> list;
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        list = new ArrayList<>(cursor.getCount());
        do {
          list.add(mapper.map(cursor));
        } while (cursor.moveToNext());
        cursor.close();
      } else {
        list = Collections.emptyList();
      }
      return list;
    } catch (Exception e) {
      Logger.error("Failed to query", e);
      return Collections.emptyList();
    } finally {
      FileUtils2.closeQuietly(cursor);
    }
  }

  /**
   * Deletes one row by its thread id and message id through the BriteDatabase, notifying
   * observers.
   */
  public void deleteByKey(@NonNull String threadId, @NonNull String messageId) {
    MessageModel.DeleteMessage deleteMessage = new MessageModel.DeleteMessage(database.getWritableDatabase());
    deleteMessage.bind(threadId, messageId);
    database.executeUpdateDelete(deleteMessage.table, deleteMessage.program);
  }

  /**
   * Removes pending in-flight messages that can no longer be sent and emits the number of pending messages.
   */
  public Observable<Integer> deleteUnsentMessages(final Context context) {
    // Only the application context is used inside the callbacks
    final Context appContext = context.getApplicationContext();
    // Each emission of the pending query first runs the deletion side effect and then emits the
    // size of the list as received, so the count includes rows just deleted. Those deletes and
    // re-saves write to the observed table, so SqlBrite can re-run the query and emit again with
    // the remaining rows.
    return observePending()
        .doOnNext(new Action1<List<Message>>() {
          @Override
          public void call(List<Message> messages) {
            removeUnsent(messages);
          }

          public void removeUnsent(List<Message> messages) {
            List<Message> deleted = filterDeletable(messages);
            if (deleted.size() > 0) {
              Logger.infoObject(VideoRepository.this, "Successfully deleted {} in-flight messages", deleted.size());
            }
            // Cached files of the deleted messages are removed through VideoCacheManager, which is
            // called even when the list is empty.
            VideoCacheManager.getInstance(appContext).deleteFiles(deleted);
          }

        })
        .map(new Func1<List<Message>, Integer>() {
          @Override
          public Integer call(List<Message> videos) {
            return count(videos);
          }

          public Integer count(List<Message> videos) {
            return videos.size();
          }

        });
  }

  /**
   * Decides for each pending row whether it can still be sent, deletes the rows that cannot, and
   * returns them. A row without a request is deletable. A request caught mid-send or mid-upload is
   * first rewritten with the matching error status through saveInFlight.
   */
  private List<Message> filterDeletable(List<Message> videos) {
    List<Message> deletable = new ArrayList<>();
    for (Message message : videos) {
      boolean canDelete;
      SendMessageRequest request = message.getRequest();
      if (request == null) {
        canDelete = true;
      } else {
        SendMessageRequest.Status errorState = null;
        // Only SENDING and UPLOADING map to an error status; any other status leaves the request
        // as it is.
        switch (request.status()) {
          case SENDING:
            errorState = SendMessageRequest.Status.ERROR_SEND;
            break;
          case UPLOADING:
            errorState = SendMessageRequest.Status.ERROR_UPLOAD;
            break;
        }
        if (errorState != null) {
          request = request.toBuilder().status(errorState).build();
          saveInFlight(request);
        }
        File file = request.file();
        // A request without recipients is deleted; with recipients it is kept only while its file
        // exists or its status is ERROR_SEND. Example: UPLOADING with recipients and a missing
        // file becomes ERROR_UPLOAD and is deleted, while SENDING with the same missing file
        // becomes ERROR_SEND and is kept.
        canDelete = !request.hasRecipients();
        if (!canDelete) {
          if (!((file != null && file.exists()) || request.status() == SendMessageRequest.Status.ERROR_SEND)) {
            canDelete = true;
          }
        }
      }
      if (canDelete) {
        deletable.add(message);
        // Rows are deleted one at a time while the list is still being filtered, not as one batch.
        deleteByKey(message.getThreadId(), message.getId());
      }
    }
    return deletable;
  }

  /**
   * Binds addToSaves as the value and messageId as the key of the generated UpdateWatched
   * statement.
   */
  public void updateFlag(String messageId, boolean addToSaves) {
    MessageModel.UpdateWatched updateWatched = new MessageModel.UpdateWatched(database.getWritableDatabase());
    updateWatched.bind(addToSaves, messageId);
    database.executeUpdateDelete(updateWatched.table, updateWatched.program);
  }
}
