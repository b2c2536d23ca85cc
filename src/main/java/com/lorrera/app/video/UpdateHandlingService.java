/*
 * Runs an update on a background worker: start puts a string in an intent, and onHandleIntent
 * Base64-decodes it, inflates it as raw deflate data, parses the UTF-8 JSON as a VideoBucket and
 * syncs it into the video repository. IntentService handles intents one at a time on its worker
 * thread, and any failure is reported and logged instead of crashing the service.
 */
package com.lorrera.app.video;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.models.VideoBucket;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.Inflater;

// Handles a compressed update silently in the background.
public class UpdateHandlingService extends IntentService {

  private static final String WORKER_NAME = "helpful-update";
  private static final String EXTRA_DECODED_UPDATE = "decodedUpdate";

  public UpdateHandlingService() {
    super(WORKER_NAME);
  }

  /**
   * The payload travels as an intent extra read back under the same key in onHandleIntent.
   */
  public static void start(@NonNull Context context, String decodedUpdate) {
    Intent intent = new Intent(context, UpdateHandlingService.class);
    intent.putExtra(EXTRA_DECODED_UPDATE, decodedUpdate);
    context.startService(intent);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    // A null intent is counted and skipped.
    if (intent == null) {
      Logger.countPlaceholders("UpdateHandlingService received null intent");
      return;
    }

    final String decodedUpdate = intent.getStringExtra(EXTRA_DECODED_UPDATE);

    try {
      // decompress first
      final Inflater inflater = new Inflater(true);
      // The extra is Base64 text; decoding it here yields the compressed bytes.
      byte[] bytes = com.google.api.client.util.Base64.decodeBase64(decodedUpdate);
      // The inflater was created with nowrap true, so it expects raw deflate data with no zlib
      // header or checksum.
      inflater.setInput(bytes, 0, bytes.length);
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The variable is reassigned to a fresh 4096-byte output buffer; each pass appends only the
      // count bytes actually produced.
      bytes = new byte[4096];
      while (!inflater.finished()) {
        int count = inflater.inflate(bytes);
        // A zero count while more input or a dictionary is needed means the data is truncated or
        // can't finish, so the loop stops instead of spinning.
        if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
          break;
        }
        out.write(bytes, 0, count);
      }
      // Frees the inflater's native memory.
      inflater.end();
      final String result = out.toString("UTF-8");
      // Parses with the JSON adapter reached through HelpfulApplication.retrofit; a null result is
      // turned into an IOException so it reaches the same catch.
      final VideoBucket serverUpdate = HelpfulApplication.retrofit.adapter(VideoBucket.class).fromJson(result);
      if (serverUpdate == null) {
        throw new IOException("Failed to serialize "+String.valueOf(VideoBucket.class));
      }
      final String userId = PreferenceUtils.getCurrentUserId(this);
      final String threadId = serverUpdate.getThreadId();
      if (StringUtils.isNullOrBlank(threadId)) {
        throw new RuntimeException("No thread id found for silent update");
      }
      // Updates whose thread id equals the current user id are skipped; others are synced under a
      // fresh random id.
      if (!userId.equals(threadId)) {
        VideoRepository.getInstance(this).syncBucket(userId, serverUpdate, UUID.randomUUID().toString(), false);
      }
    } catch (Exception ex) {
      // Any failure ends here, including bad Base64, bad deflate data, bad JSON or a missing
      // thread id.
      com.crash.reporting.CrashReporter.logException(ex);
      Logger.error("Update failed to process", ex);
    }
  }
}
