/*
 * Turns a captured media file or a piece of text into a sent message, in the background. The
 * static starters pack extras into service intents, and onHandleIntent rebuilds a
 * SendMessageRequest from those extras and the stored Message, then uploads, composes and sends
 * it. Each step writes the request's status (UPLOADING, UPLOADED, SENDING, COMPLETE, ERROR_UPLOAD,
 * ERROR_SEND) to VideoRepository, and later steps read that status back to decide whether to wait,
 * continue or stop. A send that arrives while an upload is running returns early; when the
 * metadata save succeeds, it sends the stored request itself if that request is marked SENDING.
 * Failures post bus events, mark the stored request and raise a notification.
 */
package com.lorrera.app.video;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.ApiException;
import com.lorrera.app.api.GcpUploadApi;
import com.lorrera.app.api.UploadApi;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.InflightMessages;
import com.lorrera.app.events.CameraErrorEvent;
import com.lorrera.app.events.ConnectionToastEvent;
import com.lorrera.app.events.LinkFailedEvent;
import com.lorrera.app.events.LinkReadyEvent;
import com.lorrera.app.events.PrivateSendEvent;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.Link;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.Mention;
import com.lorrera.app.models.ResumableUpload;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.models.Transcript;
import com.lorrera.app.models.Video;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.FileUtils2;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

import retrofit2.Response;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * As an IntentService, started intents are handled one after another on a single worker thread, so
 * every network call below blocks with execute() and the upload, compose and send steps for one
 * intent run strictly in order.
 */
public class MediaService extends IntentService {

    /**
     * One id is shared by every failure notification, so each new failure replaces the one already
     * shown instead of adding another.
     */
    private static final int NOTIFICATION_ID = 100;
    /**
     * These MIME strings come from getMimeType and are sent both as the upload session's content
     * type and as the media type of the upload body.
     */
    private static final String TEXT_PLAIN_MIME = "text/plain";
    private static final String VIDEO_MP4_MIME = "video/mp4";
    private static final String IMAGE_JPEG_MIME = "image/jpeg";
    private static final String IMAGE_GIF_MIME = "image/gif";
    private static final String MEDIA_ID_EXTRA = "mediaId";
    private static final String MENTIONS_EXTRA = "mentions";
    /**
     * The command enum travels as a Serializable under this key; onHandleIntent ignores any intent
     * that lacks it.
     */
    private static final String COMMAND_EXTRA = "videoServiceCommand";
    private static final String ADD_TO_SAVES_EXTRA = "ADD_TO_SAVES";
    private static final String VIDEO_IN_FILE_PATH_EXTRA = "videoInFilePath";
    private static final String COVER_IMAGE_PATH_EXTRA = "coverImagePath";
    private static final String URL_LINK_EXTRA = "urlLink";
    private static final String STICKER_PATHS_EXTRA = "stickerPaths";
    /**
     * Only RESEND uses this key, and it carries the whole request as a Parcelable, so that path
     * skips buildSendRequest.
     */
    private static final String REQUEST_EXTRA = "REQUEST";
    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String SERVICE_NAME = "uploader";
    private static final String TRANSCRIPT_TEXT_EXTRA = "transcriptText";
    /**
     * Caps the resume loop in uploadToGcpResumable; with a one-second sleep per round, it gives up
     * after roughly fifty seconds plus request time.
     */
    private static final int MAX_UPLOAD_ATTEMPTS = 50;

    /** Set of the media ids which have been uploaded and retries should not be attempted. */
    private static final Set<String> uploadedMediaIds = new HashSet<>();

    /** Set of the media ids which have an upload currently in flight. */
    private static final Set<String> inFlightMediaIds = new HashSet<>();

    /**
     * Matches a Range header such as "bytes=0-524287": group 1 is the first byte the server holds
     * and group 2 the last, and the whole header must match.
     */
    private static final Pattern BYTE_RANGE_PATTERN = Pattern.compile("bytes[= ]([0-9]+)-([0-9]+)");

    /**
     * Serialized into the intent under COMMAND_EXTRA; onHandleIntent and buildSendRequest both
     * switch on it, and any value without its own case falls to default.
     */
    enum MediaServiceCommand {
        COMPOSE_AND_SEND_MESSAGE,
        SEND_MESSAGE,
        UPLOAD_MEDIA,
        RESEND
    }

    /**
     * Counts rounds of the resume loop; it is reset to zero each time a direct upload fails, so
     * every file gets the full MAX_UPLOAD_ATTEMPTS.
     */
    private int uploadRetryCount = 0;

    public MediaService() {
        super(SERVICE_NAME);
    }

    /**
     * Posts a CameraErrorEvent with the request and false before starting the service, then queues
     * a RESEND intent that carries the full request, so the worker uses that copy instead of
     * looking one up by id.
     */
    public static void resend(
                @NonNull Context context,
                @NonNull SendMessageRequest request) {
        EventBus.getInstance().post(new CameraErrorEvent(request, false));
        final Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(COMMAND_EXTRA, MediaServiceCommand.RESEND);
        intent.putExtra(REQUEST_EXTRA, request);
        context.startService(intent);
    }

    /**
     * Removes the stored row by thread id and message id, then deletes the local media file if the
     * request has one; sticker files are left in place.
     */
    public static void deleteMessage(@NonNull Context context, @NonNull SendMessageRequest request) {
        final String mediaId = request.id();
        removeMessage(context, request.getThreadId(),mediaId);
        final File file = request.file();
        if (file != null) {
            FileUtils2.deleteFile(context, file);
        }
    }

    /**
     * Rows are keyed by the pair of thread id and message id, so both values are needed to remove
     * one.
     */
    public static void removeMessage(@NonNull Context context, String threadId, String messageId){
        VideoRepository.getInstance(context).deleteByKey(threadId,messageId);
    }

    /**
     * Looks up stored messages by id and deletes the first one's request. The deletion runs in
     * doOnNext on whichever thread emits, because observeOn only moves the subscriber's callbacks
     * to the io scheduler. The application context is captured so the callback does not hold on to
     * the caller's context.
     */
    public static void deleteByMediaId(@NonNull final Context context, @NonNull String mediaId) {

        final Context appContext = context.getApplicationContext();

        VideoRepository.getInstance(context).observeByMessageId(mediaId)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object messages1) {
                        // The raw Action1 delivers an untyped value, so the emission is cast to a
                        // message list here.
                        onMessages((List<Message>) messages1);
                    }
                    public void onMessages(@NonNull List<Message> messages) {
                        // An empty result does nothing, and only the first message's request is
                        // deleted even when several match.
                        if (!messages.isEmpty()) {
                            final SendMessageRequest request = messages.get(0).getRequest();
                            if (request != null) {
                                deleteMessage(appContext, request);
                            }
                        }
                    }
                })

                .observeOn(Schedulers.io())
                .subscribe(new LoggingSubscriber<>(MediaService.class, "Delete by media id"));
    }

    public static void startUpload(@NonNull Context context,
                                   @NonNull String mediaId,
                                   @Nullable File transcodedImage,
                                   @NonNull MediaFile mediaFile,
                                   @Nullable String urlLink,
                                   @Nullable MediaRecipientSpec recipients) {
        // Same as the transcript variant, but with no transcript, so no TRANSCRIPT_TEXT_EXTRA is
        // put and the upload does not ask the server to skip transcription.
        startUploadWithTranscript(context, mediaId, transcodedImage, mediaFile, null, urlLink, recipients);
    }

    public static void startUploadWithTranscript(@NonNull Context context,
                                   @NonNull String mediaId,
                                   @Nullable File transcodedImage,
                                   @NonNull MediaFile mediaFile,
                                   @Nullable String transcriptText,
                                   @Nullable String urlLink,
                                   @Nullable MediaRecipientSpec recipients) {
        final Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(MEDIA_ID_EXTRA, mediaId);
        intent.putExtra(COMMAND_EXTRA, MediaServiceCommand.UPLOAD_MEDIA);
        intent.putExtra(VIDEO_IN_FILE_PATH_EXTRA, mediaFile);
        // A link is added only when it is non-empty; without it, buildSendRequest falls back to
        // the stored request's link, or to "".
        if (StringUtils.isNotEmpty(urlLink)) {
            intent.putExtra(URL_LINK_EXTRA, urlLink);
        }
        // An empty transcript string is still put as an extra; only null leaves it out.
        if (transcriptText != null) {
            intent.putExtra(TRANSCRIPT_TEXT_EXTRA, transcriptText);
        }
        if (transcodedImage != null) {
            intent.putExtra(COVER_IMAGE_PATH_EXTRA, transcodedImage.getAbsolutePath());
        }
        if (recipients != null) {
            // The recipients key is a literal shared with the other starters and with
            // onHandleIntent; a missing value becomes MediaRecipientSpec.UNSPECIFIED there.
            intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipients);
        }
        context.startService(intent);
    }

    /**
     * Queues an upload that has no file extra. buildSendRequest then uses the stored request's
     * file if there is one; otherwise the non-empty text makes the request TEXT, and empty text
     * with no file makes the build throw.
     */
    public static void startUploadWithMentions(@NonNull Context context,
                                                               @NonNull String mediaId,
                                                               @NonNull String text,
                                                               @Nullable String urlLink,
                                                               @NonNull List<Mention> mentions,
                                                               @Nullable MediaRecipientSpec recipients) {
        final Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(MEDIA_ID_EXTRA, mediaId);
        intent.putExtra(COMMAND_EXTRA, MediaServiceCommand.UPLOAD_MEDIA);
        if (StringUtils.isNotEmpty(urlLink)) {
            intent.putExtra(URL_LINK_EXTRA, urlLink);
        }
        if (recipients != null) {
            intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipients);
        }
        // Mentions travel as a JSON string produced with the shared Moshi instance; uploadMedia
        // parses the same string back into a Mention list for the upload parameters.
        intent.putExtra(MENTIONS_EXTRA, HelpfulApplication.moshi.adapter(Types.newParameterizedType(List.class, new Type[]{Mention.class})).toJson(mentions));
        intent.putExtra(TRANSCRIPT_TEXT_EXTRA, text);
        context.startService(intent);
    }

    /**
     * Posts a CameraErrorEvent with the id, recipients and report flag, then queues a SEND_MESSAGE
     * intent; the worker requires a stored request for this id, or buildSendRequest throws.
     */
    public static void startSendMessage(@NonNull Context context,
                                        @NonNull String mediaId,
                                        @NonNull MediaRecipientSpec recipients,
                                        boolean report) {
        Logger.info("~~~~! START (0.01)");
        EventBus.getInstance().post(new CameraErrorEvent(mediaId, recipients, report));
        final Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(MEDIA_ID_EXTRA, mediaId);
        intent.putExtra(COMMAND_EXTRA, MediaServiceCommand.SEND_MESSAGE);
        intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipients);
        context.startService(intent);
        Logger.info("~~~~! START (0.03)");
    }

    /**
     * Like startSendMessage, but also carries addToSaves and the sticker list. The sticker list is
     * copied into an ArrayList for putStringArrayListExtra. Because this extra is always present,
     * buildSendRequest takes stickers from it in preference to the stored ones.
     */
    public static void startSendMessageWithOptions(@NonNull Context context,
                                        @NonNull String mediaId,
                                        @NonNull MediaRecipientSpec recipients,
                                        boolean report,
                                        boolean addToSaves,
                                        @Nullable List<String> stickers,
                                        @Nullable String urlLink) {
        EventBus.getInstance().post(new CameraErrorEvent(mediaId, recipients, report));
        final Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(MEDIA_ID_EXTRA, mediaId);
        if (StringUtils.isNotEmpty(urlLink)) {
            intent.putExtra(URL_LINK_EXTRA, urlLink);
        }
        intent.putExtra(COMMAND_EXTRA, MediaServiceCommand.SEND_MESSAGE);
        intent.putExtra(ADD_TO_SAVES_EXTRA, addToSaves);
        intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipients);
        intent.putStringArrayListExtra(STICKER_PATHS_EXTRA, CollectionUtils.copyList(stickers));
        context.startService(intent);
        Logger.info("~~~~! START (0.1)");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.info("MediaService onHandleIntent");

        if (intent == null) {
            return;
        }

        if (!intent.hasExtra(COMMAND_EXTRA)) {
            return;
        }

        final MediaServiceCommand command = (MediaServiceCommand) intent.getSerializableExtra(COMMAND_EXTRA);

        // A missing recipients extra is replaced with UNSPECIFIED, so buildSendRequest can read
        // contact ids, group ids and the display name without null checks.
        final MediaRecipientSpec recipients = (MediaRecipientSpec) intent.getSerializableExtra("INTENT_VIDEO_RECIPIENTS");
        final MediaRecipientSpec nonNullRecipients = recipients != null ? recipients : MediaRecipientSpec.UNSPECIFIED;

        try {
            switch (command) {
                case SEND_MESSAGE:
                    Logger.infoObject(this, "~~~~! START (1.0)");
                    SendMessageRequest sendMessageRequest = buildSendRequest(intent, nonNullRecipients, this);
                    // The rebuilt request is saved before sending, because sendMessage reads the
                    // stored copy by id rather than using the object passed to it.
                    VideoRepository.getInstance(this).saveInFlight(sendMessageRequest);
                    // updateLink runs before the send; if it throws, the ApiException skips
                    // sendMessage for this intent.
                    updateLink(sendMessageRequest);
                    sendMessage(sendMessageRequest);
                    break;
                case UPLOAD_MEDIA:
                    sendMessageRequest = buildSendRequest(intent, nonNullRecipients, this);
                    Logger.infoObject(this, "STICKERS - UPLOAD MEDIA id={}", sendMessageRequest.id());
                    uploadMedia(intent, sendMessageRequest);
                    break;
                case RESEND:
                    sendMessageRequest = intent.getParcelableExtra(REQUEST_EXTRA);
                    // Only a request that failed during upload is uploaded again. uploadMedia
                    // saves it as UPLOADING and, once the metadata save succeeds, stores it as
                    // UPLOADED, so the sendMessage call below finds it ready. If the upload fails
                    // with an exception, the ApiException skips the send.
                    if (sendMessageRequest.status() == SendMessageRequest.Status.ERROR_UPLOAD) {
                        Logger.info("STICKERS - RESEND id={}", sendMessageRequest.id());
                        uploadMedia(intent, sendMessageRequest);
                    }
                    updateLink(sendMessageRequest);
                    sendMessage(sendMessageRequest);
                    break;
                default:
                    break;
            }
        } catch (ApiException e) {
            com.crash.reporting.CrashReporter.logException(e);
            Logger.error("Failed to send", e);
        }
        Logger.info("MediaService finishing");
    }

    /**
     * Tapping the notification opens BootstrapActivity and dismisses it, and the same
     * NOTIFICATION_ID makes it replace any earlier failure notice.
     */
    private void showUploadFailedNotification() {
        Logger.info("Video upload failed - show failed to upload location notification");

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, BootstrapActivity.class), 0);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final String title = getString(R.string.send_failure);
        final String body = getString(R.string.update_failed_to_send);

        final Notification notification = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.helpful_logo_notification)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
            .build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Sends only the first link of the stored message for this id; a missing message or one
     * without links makes no call. Both an IOException and a non-2xx reply become ApiException,
     * which aborts whatever flow called this.
     */
    private void updateLink(@NonNull SendMessageRequest request) throws ApiException {
        final VideoRepository videoRepository = VideoRepository.getInstance(this);
        final Message message = videoRepository.findById(request.id());
        if (message != null && message.hasLinks()) {
            final Link link = message.getLinks().get(0);
            Response<Void> response;
            try {
                response = ApiClients.userService().updateLink(request.authorId(), request.id(), link).execute();
            } catch (IOException e) {
                throw new ApiException("Failed to update link");
            }
            if (!response.isSuccessful()) {
                throw new ApiException("Failed to update link");
            }
        }
    }

    /**
     * Saves the upload's metadata with one retry. On success it posts LinkReadyEvent, records the
     * id as uploaded and reloads the stored request. If that request is SENDING, it updates the
     * link and sends it now, because the earlier send returned while the upload was running.
     * Otherwise it stores the upload-time request as UPLOADED. The params map is changed in place
     * by adding mediaUrl.
     */
    private void saveUploadedMediaMetadata(@NonNull final SendMessageRequest request,
                                           @NonNull final Map<String, Object> params,
                                           @Nullable final String downloadUrl)
            throws IOException, InterruptedException, ApiException {

        final String userId = request.authorId();
        final UploadApi uploadApi = ApiClients.uploadApi();
        if (downloadUrl != null) {
            params.put("mediaUrl", downloadUrl);
        }
        Response<?> response = uploadApi.saveUploadedMediaMetadata(userId, request.id(), params).execute();
        if (!response.isSuccessful()) {
            // Retry once after a pause.
            Logger.infoObject(this, "Retrying saveUploadedMediaMetadata after 200ms...");
            Thread.sleep(200L);
            response = uploadApi.saveUploadedMediaMetadata(userId, request.id(), params).execute();
        }

        if (response.isSuccessful()) {
            Logger.infoObject(this, "Successfully saved uploaded media meta data with media url: {}",
                    downloadUrl == null ? "no-download-url" : downloadUrl);

            EventBus.getInstance().post(new LinkReadyEvent(request.id()));
            // Recording the id here makes a later uploadMedia for the same id only repost
            // LinkReadyEvent instead of uploading again.
            uploadedMediaIds.add(request.id());
            final SendMessageRequest current = findSendRequest(request.id());
            Logger.info("STICKERS - uploading, COMPLETED for id={} and stickers={}, send message time...", request.id(), request.stickerPaths());

            if (current != null && current.status() == SendMessageRequest.Status.SENDING) {
                updateLink(current);
                sendMessage(current);
            }
            else {
                // The request stored here is the one passed in from the upload, not the reloaded
                // one, now marked UPLOADED so that a later sendMessage goes ahead.
                VideoRepository.getInstance(this).saveInFlight(request.toBuilder()
                        .status(SendMessageRequest.Status.UPLOADED)
                        .build());
            }
        } else {
            try {
                // A non-2xx reply after the retry is turned into an ApiException that includes the
                // HTTP code and the error body, or an empty body when there is none.
                final ResponseBody errorBody = response.errorBody();
                final String body = errorBody != null ? errorBody.string() : "";
                throw new ApiException("Failed to upload message. Code: " + response.code() + " Body: " + body);
            } catch (IOException e) {
                Logger.error("Failed to read error body", e);
                throw e;
            }
        }
    }

    /**
     * Uploads one request's media, or saves text content, and then hands off to
     * saveUploadedMediaMetadata. Every error path marks the stored request ERROR_UPLOAD through
     * handleUploadFailure, except a missing file, which is only logged.
     */
    private void uploadMedia(@NonNull Intent intent, @NonNull SendMessageRequest request) throws ApiException {

        // An id that was already uploaded in this process only gets LinkReadyEvent again, so
        // listeners still waiting on it can go ahead without a second upload.
        if (uploadedMediaIds.contains(request.id())) {
            EventBus.getInstance().post(new LinkReadyEvent(request.id()));
            return;
        }

        // A second request for an id already being uploaded returns without any event or status
        // change.
        if (inFlightMediaIds.contains(request.id())) {
            return;
        }

        inFlightMediaIds.add(request.id());
        File file = request.file();
        String mimeType = "Unknown";
        try {
            // Saving UPLOADING first makes any later sendMessage for this id return early while
            // the upload is running.
            VideoRepository.getInstance(this)
                    .saveInFlight(request.toBuilder()
                            .status(SendMessageRequest.Status.UPLOADING)
                            .build());

            Logger.info("STICKERS - uploading id={}, IN PROGRESS...", request.id());

            mimeType = getMimeType(request);

            request.authorId();
            final UploadApi uploadApi = ApiClients.uploadApi();

            Map<String, Object> params = new HashMap<>();

            String transcriptText = intent.getStringExtra(TRANSCRIPT_TEXT_EXTRA);
            // Text messages can get their text from the stored message when the intent has none,
            // for example on a resend.
            if (transcriptText == null && request.fileType() == SendMessageRequest.FileType.TEXT) {
                final Message stored = VideoRepository.getInstance(this).findById(request.id());
                if (stored != null) {
                    transcriptText = stored.getTranscriptText();
                }
            }
            // For media with a known transcript, the server is told to skip its own transcription
            // and use this text; text messages send the text as textContent instead.
            if (StringUtils.isNotBlank(transcriptText) && request.fileType() != SendMessageRequest.FileType.TEXT) {
                params.put("skipTranscription", "true");
                params.put("providedTranscript", transcriptText);
            }
            params.put("publicWithinOrg", "false");
            params.put("mediaId", request.id());

            // The mentions string is JSON. The default "[]" from buildSendRequest has length 2, so
            // it is parsed into an empty list and still sent. If parsing fails, the error is
            // logged and the upload goes on without mentions.
            if (request.mentions() != null && request.mentions().length() > 0) {
                final JsonAdapter jsonAdapter =
                        HelpfulApplication.moshi.adapter(Types.newParameterizedType(List.class, new Type[]{
                                Mention.class
                        }));
                List<Mention> mentions = null;
                try {
                    mentions = (List<Mention>) jsonAdapter.fromJson(request.mentions());
                } catch (IOException e) {
                    Logger.warn("Error deserializing media {} mentions {}", request.id(), request.mentions(), e);
                }
                if (mentions != null) {
                    params.put("mentions", mentions);
                }
            }

            if (request.fileType() == SendMessageRequest.FileType.TEXT) {
                // Text messages have no file to upload; only the text and metadata are saved.
                params.put("textContent", transcriptText);
                // The text is stored locally as its own transcript with full confidence, and the
                // metadata is saved with no download URL.
                VideoRepository.getInstance(this).saveTranscript(request.id(),
                        Transcript.builder()
                        .confidence(1.0f)
                        .text(transcriptText)
                        .build());
                saveUploadedMediaMetadata(request, params, null);
            } else {
                // Initiate a resumable gcp upload (i.e. retrieve a resumable session uri).
                Response<ResumableUpload> resumableInitResponse =
                        uploadApi.makeResumableUpload(
                                mimeType,
                                Long.toString(file.length())).execute();

                if (!resumableInitResponse.isSuccessful()) {
                    // Retry once after a pause.
                    Logger.infoObject(this, "Retrying makeResumableUpload after 100ms...");
                    Thread.sleep(100L);
                    // The retry gets a fresh client from ApiClients instead of reusing uploadApi.
                    resumableInitResponse = ApiClients.uploadApi().makeResumableUpload(
                            mimeType,
                            Long.toString(file.length())).execute();
                }

                if (resumableInitResponse.isSuccessful()) {
                    Logger.infoObject(this, "Making resumable upload success!");

                    final ResumableUpload resumableUpload = resumableInitResponse.body();
                    if (resumableUpload != null) {
                        final String resumableUploadUri = resumableUpload.getUploadUri();
                        final GcpUploadApi gcpUploadApi =
                                ApiClients.gcpUploadApi(resumableUploadUri);

                        // Sends the file to the session URI through a client bound to that URI; a
                        // false result means neither the direct upload nor the resume attempts
                        // finished.
                        final boolean uploadFinished = uploadToGcpResumable(resumableUploadUri, mimeType, file.length(), file, gcpUploadApi);

                        if (uploadFinished) {
                            // Send the media metadata to the backend.
                            Logger.infoObject(this, "Saving upload media metadata with media " +
                                            "download url: {}",
                                    resumableUpload.getDownloadUrl());
                            saveUploadedMediaMetadata(request, params, resumableUpload.getDownloadUrl());
                        } else {
                            Logger.infoObject(this, "Resumable upload FAILED with {}", resumableInitResponse.toString());
                            Analytics.reportSendFailure(getApplicationContext(), request.id(), mimeType, request.recipientIds(), request.groupIds(), "Resumable Upload Failed", request.createdAt());
                            handleUploadFailure(request);
                        }
                    }
                } else {
                    Logger.infoObject(this, "Resumable upload FAILED with {}", resumableInitResponse.toString());
                    Analytics.reportSendFailure(getApplicationContext(), request.id(), mimeType, request.recipientIds(), request.groupIds(), "GCP Session Init Failed", request.createdAt());
                    handleUploadFailure(request);
                }
            }
        } catch (FileNotFoundException e) {
            // This can happen if the user navigates back from the preview screen. Just log it.
            Logger.trace("Upload failed: FileNotFoundException due to user exiting preview screen", e);
        } catch (Exception e) {
            String additionalReason = "Upload Media Exception";
            if (e instanceof UnknownHostException) {
                additionalReason = "Upload Media Offline";
            }
            Analytics.reportSendFailure(getApplicationContext(), request.id(), mimeType,request.recipientIds(), request.groupIds(), additionalReason, request.createdAt());
            handleUploadFailure(request);
            throw new ApiException("Failed to upload message due to error: " + e.getLocalizedMessage());
        }
    }

    @NonNull
    public static String getMimeType(@NonNull SendMessageRequest request) throws ApiException {
        final String mimeType;
        if (request.fileType() == SendMessageRequest.FileType.IMAGE) {
            mimeType = IMAGE_JPEG_MIME;
        } else if (request.fileType() == SendMessageRequest.FileType.VIDEO) {
            mimeType = VIDEO_MP4_MIME;
        } else if (request.fileType() == SendMessageRequest.FileType.TEXT) {
            mimeType = TEXT_PLAIN_MIME;
        } else if (request.fileType() == SendMessageRequest.FileType.GIF) {
            mimeType = IMAGE_GIF_MIME;
        } else {
            throw new ApiException("Couldn't determine message type (image/video)");
        }
        return mimeType;
    }

    /**
     * Marks the stored request ERROR_UPLOAD and posts LinkFailedEvent with the updated copy.
     * Removing the id from the in-flight set lets a later resend upload it again.
     */
    private void handleUploadFailure(SendMessageRequest request) {
        final SendMessageRequest updated = request.toBuilder()
                .status(SendMessageRequest.Status.ERROR_UPLOAD)
                .build();
        inFlightMediaIds.remove(request.id());

        VideoRepository.getInstance(this).saveInFlight(updated);
        EventBus.getInstance().post(new LinkFailedEvent(request.id(), updated));

        // Only notify the user if the message has recipients.
        if (request.hasRecipients()) {
            showUploadFailedNotification();
        }
    }

    /**
     * Tries the whole file in one request first, and 200 or 201 means it is done. Otherwise it
     * loops up to MAX_UPLOAD_ATTEMPTS rounds. Each round queries the session: 200 or 201 means
     * done, 308 means incomplete and the rest is sent, any other code gives up, and a null reply
     * just waits for the next round. Each round sleeps one second.
     */
    private boolean uploadToGcpResumable(
            @NonNull String resumableUploadUri,
            @NonNull String mimeType,
            long fileLength,
            File mediaFile,
            @NonNull GcpUploadApi gcpUploadApi) throws IOException{
        // The whole file is read into memory for this first attempt.
        final RequestBody requestBody = createRequestBody(mimeType, mediaFile);

        okhttp3.Response response;

        Logger.infoObject(this, "Starting gcp upload to uri {}", resumableUploadUri);
        response = gcpUploadApi.upload(fileLength, requestBody);

        if (response != null && (response.code() == 200 || response.code() == 201)) {
            response.close();
            return true;
        } else {
            uploadRetryCount = 0;
            do {
                response = gcpUploadApi.checkResumableUpload();
                Logger.infoObject(this, "Getting upload resume status: {}", response != null ? response.code() : null);

                if (response != null) {
                    if (response.code() == 200 || response.code() == 201) {
                        return true;
                    } else if (response.code() == 308) {
                        // The resume offset stays 0, so the whole file is sent again, unless the
                        // server reports a range that starts at byte 0. For a 1,000,000-byte file
                        // and "bytes=0-524287", offsetFrom is 524288, the chunk length is 475712,
                        // and the range sent is 524288 to 999999 of 1000000.
                        long offsetFrom = 0;
                        final String rangeHeader = response.headers().get("Range");
                        if (rangeHeader != null) {
                            final Matcher matcher = BYTE_RANGE_PATTERN.matcher(rangeHeader);
                            if (matcher.matches()) {
                                if (Long.parseLong(matcher.group(1)) == 0) {
                                    offsetFrom = Long.parseLong(matcher.group(2)) + 1;
                                }
                            }
                        }

                        final BufferedSource source = openSourceAt(mediaFile, offsetFrom);
                        final RequestBody resumedRequestBody = createRequestBodyFromSource(mimeType, source);

                        Logger.infoObject(this, "Uploading chunk from {}, to {}", offsetFrom, fileLength - 1);
                        // The arguments are the chunk length, the first byte, the last byte and
                        // the total length, in that order; the last byte is always fileLength - 1,
                        // so each resume sends everything that is left.
                        response = gcpUploadApi.uploadChunk(
                                fileLength - offsetFrom,
                                offsetFrom,
                                fileLength - 1,
                                fileLength,
                                resumedRequestBody);

                        if (response != null && (response.code() == 200 || response.code() == 201)) {
                            return true;
                        } else {
                            Logger.infoObject(this, "Resumable upload attempt from {}, to {} did not finish", offsetFrom, fileLength - 1);
                        }

                    } else {
                        Logger.warn("Failed to checkResumableUpload: {}", response);
                        return false;
                    }
                }

                // Sleep for a bit and then try again
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes every later sleep throw at once, so the
                    // remaining rounds run back to back.
                    Thread.currentThread().interrupt();
                }

                uploadRetryCount++;
            } while(uploadRetryCount < MAX_UPLOAD_ATTEMPTS);

            Logger.warn("Failed to resume upload after max number of retries reached ({})!", MAX_UPLOAD_ATTEMPTS);

            return false;
        }
    }

    @NonNull
    public static RequestBody createRequestBody(@NonNull final String mimeType,
                                                @NonNull final File file) throws IOException {
        // Builds a body from the file's first byte onward, reading it fully into memory.
        return createRequestBodyFromSource(mimeType, openSourceAt(file, 0));
    }

    @NonNull
    private static BufferedSource openSourceAt(@NonNull final File file,
                                               final long offset) throws IOException {
        // Okio's skip throws EOFException if the offset lies past the end of the file, and that
        // reaches the caller as an IOException.
        final BufferedSource source = Okio.buffer(Okio.source(file));
        source.skip(offset);
        return source;
    }

    @NonNull
    public static RequestBody createRequestBodyFromSource(@NonNull final String mimeType,
                                                          @NonNull final BufferedSource source)
            throws IOException {
        final MediaType mediaType = MediaType.parse(mimeType);

        try {
            // Reads the whole remaining source into memory.
            return RequestBody.create(mediaType, source.readByteArray());
        } finally {
            // The source is closed whether or not reading it succeeds, so callers need not close
            // what openSourceAt returned.
            FileUtils2.closeQuietly(source);
        }
    }

    /**
     * Sends the stored request for the passed id, not the passed object itself. It waits while an
     * upload runs and stops if the upload failed. Otherwise it composes stickers into a new video
     * if there are any, then marks the request SENDING, sends it, and on success marks it COMPLETE
     * and deletes the local files. Every failure is caught and ends in ERROR_SEND, so nothing
     * propagates to onHandleIntent.
     */
    private void sendMessage(@NonNull SendMessageRequest request) {
        // Stays "Unknown" in the failure report when the lookup or getMimeType fails before a type
        // is known.
        String mimeType = "Unknown";
        // Starts as the passed request so the catch block has a request to report and mark even
        // when the lookup itself throws.
        SendMessageRequest withSwitchedKey = request;
        try {
            final SendMessageRequest current = findSendRequest(request.id());
            if (current == null) {
                Logger.trace("Send message request does not exist for id={}", request.id());
                return;
            }

            mimeType = getMimeType(current);

            // Returning here leaves the send to saveUploadedMediaMetadata, which sends once the
            // upload finishes if the stored request is then SENDING.
            if (current.status() == SendMessageRequest.Status.UPLOADING) {
                Logger.info("STICKERS - send message queued, UPLOADING STILL HAPPENING...");
                return;
            }

            if (current.status() == SendMessageRequest.Status.ERROR_UPLOAD) {
                showUploadFailedNotification();
                // The stored request is saved again with its unchanged ERROR_UPLOAD status; the
                // user only sees the notification.
                VideoRepository.getInstance(this)
                        .saveInFlight(current.toBuilder()
                                .status(current.status())
                                .build());
                return;
            }
            Logger.info("STICKERS - send message, UPLOAD COMPLETED, continue...");

            // Null means there were no stickers, and the original id is sent unchanged.
            Response<Video> compose = uploadOverlay(current);
            withSwitchedKey = current;

            if (compose != null) {
                if (!compose.isSuccessful()) {
                    Logger.trace("Compose request failed with status {}: {}", compose.code(), compose.errorBody().string());
                    handleSendFailure(current);
                    return;
                }
                else {
                    Video video = compose.body();
                    Logger.info("STICKERS - overlay upload success with new content id={}", video.id());
                    // We have a new id we should use
                    VideoRepository.getInstance(this).deleteByKey(current.getThreadId(), current.id());

                    Logger.info("STICKERS - before switch, send message id={}", current.id());
                    withSwitchedKey = current.toBuilder()
                            .id(video.id())
                            .build();
                }
            }
            Logger.info("STICKERS - after switch, send message id={}", withSwitchedKey.id());

            VideoRepository.getInstance(this).saveInFlight(withSwitchedKey.toBuilder().status(SendMessageRequest.Status.SENDING).build());
            // Empty recipient or group lists join to blank strings and their parameters are left
            // out, while tags are always sent, even when blank; send commands tag the request
            // "private-message" in buildSendRequest.
            final String recipientList = StringUtils.joinWithSeparator(withSwitchedKey.recipientIds(), ",");
            final String groupList = StringUtils.joinWithSeparator(withSwitchedKey.groupIds(), ",");
            final String tagList = StringUtils.joinWithSeparator(withSwitchedKey.tags(), ",");
            final UploadApi uploadApi = ApiClients.uploadApi();

            final Map<String, String> sendMessageParams = new HashMap<>();
            if (StringUtils.isNotBlank(recipientList)) {
                sendMessageParams.put("sharedWith", recipientList);
            }
            if (StringUtils.isNotBlank(groupList)) {
                sendMessageParams.put("sharedWithGroups", groupList);
            }
            sendMessageParams.put("publicWithinOrg", "false");
            sendMessageParams.put("mediaId", withSwitchedKey.id());
            sendMessageParams.put("tags", tagList);

            Logger.infoObject(this, "Saving messaging with params {}", sendMessageParams);
            // The lookup uses the current id, which is the composed video id when stickers were
            // applied.
            final Message message = VideoRepository.getInstance(this).findById(withSwitchedKey.id());
            // The transcript is pushed to the server only for messages whose transcript status is
            // "UPLOAD" (a local edit). A failure there aborts the send through the catch below.
            if (message != null && "UPLOAD".equals(message.getTranscriptStatus())) {
                final String currentUserId = PreferenceUtils.getCurrentUserId(this);
                final Transcript transcript = Transcript.builder()
                        .text(message.getTranscriptText())
                        .keywords(message.getTranscriptKeywords())
                        .status("SUCCESS")
                        .confidence(message.getTranscriptConfidence())
                        .build();

                final Response<?> transcriptUpdateResponse =
                        ApiClients.userService().updateTranscript(currentUserId, withSwitchedKey.id(), transcript).execute();
                if (!transcriptUpdateResponse.isSuccessful()) {
                    throw new ApiException("Failed to update transcription");
                }
            }

            Response<Void> sendMessageResponse = uploadApi.sendMessage(sendMessageParams).execute();
            if (!sendMessageResponse.isSuccessful()) {
                // Retry once after a pause.
                Logger.infoObject(this, "Retrying sendMessage after 200ms...");
                Thread.sleep(200L);
                sendMessageResponse = uploadApi.sendMessage(sendMessageParams).execute();
            }

            if (sendMessageResponse.isSuccessful()) {
                // Adding to saves is a best-effort follow-up: a failure is only logged and the
                // send still counts as complete.
                if (withSwitchedKey.addToSaves()) {
                    final Response<?> addToSaveResponse =
                            ApiClients.userService()
                                    .addToSaves(new HashSet<>(Collections.singletonList(withSwitchedKey.id())))
                                    .execute();
                    if (!addToSaveResponse.isSuccessful()) {
                        Logger.warn("Failed to add media to saves", withSwitchedKey.id());
                    } else {
                        Logger.info("Added media to saves", withSwitchedKey.id());
                    }
                }
                Logger.infoObject(this, "Successfully sent message for media id {}", withSwitchedKey.id());
                VideoRepository.getInstance(this)
                        .saveInFlight(
                                withSwitchedKey.toBuilder()
                                        .status(SendMessageRequest.Status.COMPLETE)
                                        .build());

                // Local media and sticker files are deleted only after COMPLETE is stored, so a
                // failed send keeps them for a resend.
                final File fileToDelete = withSwitchedKey.file();
                if (fileToDelete != null) {
                    FileUtils2.deleteFile(this, fileToDelete);
                    Logger.info("Deleted file: {}", fileToDelete.toString());
                }
                if (withSwitchedKey.stickerPaths() != null) {
                    for (final String path : withSwitchedKey.stickerPaths()) {
                        FileUtils2.deleteFile(this, new File(path));
                    }
                }

                // Carries the final id and the recipients' display name.
                EventBus.getInstance().post(new PrivateSendEvent(withSwitchedKey.id(),withSwitchedKey.displayName()));
            } else {
                Analytics.reportSendFailure(getApplicationContext(), withSwitchedKey.id(), mimeType, withSwitchedKey.recipientIds(), withSwitchedKey.groupIds(), "Send Message Failed", withSwitchedKey.createdAt());
                handleSendFailure(withSwitchedKey);
            }
        } catch (Exception e) {
            Logger.error("----- Failed to send message -----", e);
            String additionalReason = "Send Message Exception";
            if(e instanceof UnknownHostException){
                additionalReason = "Send Message Offline";
            }
            // Failure is reported under the current key, which is the composed video id once the
            // key has been switched.
            Analytics.reportSendFailure(getApplicationContext(), withSwitchedKey.id(), mimeType, withSwitchedKey.recipientIds(), withSwitchedKey.groupIds(), additionalReason, withSwitchedKey.createdAt());
            handleSendFailure(withSwitchedKey);
        }
    }

    /**
     * Builds a multipart compose request. layer0 is JSON naming the current id as contentId, and
     * layers 1 to n are the sticker PNGs in list order; LinkedHashMap keeps that order, so two
     * stickers give layer0, layer1 and layer2. Returns null when there are no stickers. Any
     * IOException propagates to sendMessage, which marks the send failed.
     */
    private Response<Video> uploadOverlay(SendMessageRequest current) throws IOException {

        Logger.info("STICKERS - overlay uploading...");
        if (current.stickerPaths() != null && current.stickerPaths().size() > 0) {
            Map<String, RequestBody> layers = new LinkedHashMap<>();
            layers.put("layer0",
                    RequestBody.create(
                            MediaType.parse("application/json"),
                            new Gson().toJson(Collections.singletonMap("contentId", current.id()))));
            int layer = 1;
            for (String path : current.stickerPaths()) {
                final MediaType mediaType = MediaType.parse("image/png");
                final InputStream stream = new FileInputStream(path);
                try {
                    // Each sticker file is read fully into memory, and the stream is closed in
                    // finally even when reading fails.
                    byte[] bytes = ByteStreams.toByteArray(stream);
                    Logger.info("STICKERS - Sticker upload size={}", bytes.length);
                    layers.put("layer" + layer, RequestBody.create(mediaType, bytes));
                    layer++;
                } finally {
                    stream.close();
                }
            }
            Logger.info("STICKERS - Layers={}", layers);
            return ApiClients.composeApi().compose(layers).execute();
        }
        return null;
    }


    /**
     * Marks the stored request ERROR_SEND and posts ConnectionToastEvent. Unlike
     * handleUploadFailure, it shows the notification whether or not the request has recipients.
     */
    private void handleSendFailure(@NonNull SendMessageRequest request) {
        final SendMessageRequest updated = request.toBuilder()
                .status(SendMessageRequest.Status.ERROR_SEND)
                .build();

        EventBus.getInstance().post(new ConnectionToastEvent(updated));

        VideoRepository.getInstance(this).saveInFlight(updated);
        showUploadFailedNotification();
    }

    @Nullable
    private SendMessageRequest findSendRequest(@NonNull String mediaId) {
        return findSendRequestById(mediaId, this);
    }

    @Nullable
    private static SendMessageRequest findSendRequestById(@NonNull String mediaId, @NonNull Context context) {
        final Message message = VideoRepository.getInstance(context).findById(mediaId);
        return message != null ? message.getRequest() : null;
    }

    /**
     * Merges the intent's extras with any stored request for the id. Every command except
     * UPLOAD_MEDIA needs a stored request and throws without one. Mentions from the stored request
     * override the intent's. The link comes from the intent, else from a non-empty stored link,
     * else "". Stickers from the intent override the stored ones. Transcript text comes only from
     * the intent.
     */
    @NonNull
    private static SendMessageRequest buildSendRequest(
            @NonNull Intent intent,
            @NonNull MediaRecipientSpec recipientSpec,
            @NonNull Context context) throws ApiException {

        final MediaServiceCommand command = (MediaServiceCommand) intent.getSerializableExtra(COMMAND_EXTRA);
        MediaFile movInFile = null;

        if (intent.hasExtra(VIDEO_IN_FILE_PATH_EXTRA)) {
            movInFile = (MediaFile) intent.getSerializableExtra(VIDEO_IN_FILE_PATH_EXTRA);
        }

        final String mediaId = intent.getStringExtra(MEDIA_ID_EXTRA);
        SendMessageRequest.Status status = SendMessageRequest.Status.SENDING;
        final SendMessageRequest previousRequest = findSendRequestById(mediaId, context);
        if (previousRequest == null && command != MediaServiceCommand.UPLOAD_MEDIA) {
            throw new ApiException("Could not find existing send message request for id: " + mediaId);
        }

        if (MediaServiceCommand.UPLOAD_MEDIA != command) {
            // Send commands without a file extra reuse the stored file path, so later steps treat
            // the request as carrying a file.
            if ((movInFile == null) && previousRequest != null && previousRequest.file() != null) {
                movInFile = MediaFile.createTemporary(previousRequest.file().getPath());
            }
        }

        String mentions = "[]";
        if (intent.hasExtra(MENTIONS_EXTRA)) {
            mentions = intent.getStringExtra(MENTIONS_EXTRA);
        }
        if (previousRequest != null && previousRequest.mentions() != null) {
            mentions = previousRequest.mentions();
        }

        String transcriptText = null;
        if (intent.hasExtra(TRANSCRIPT_TEXT_EXTRA)) {
            transcriptText = intent.getStringExtra(TRANSCRIPT_TEXT_EXTRA);
        }

        String urlLink = "";
        if (intent.hasExtra(URL_LINK_EXTRA)) {
            urlLink = intent.getStringExtra(URL_LINK_EXTRA);
        }
        else if (previousRequest != null  && StringUtils.isNotEmpty(previousRequest.linkUrl())){
            urlLink = previousRequest.linkUrl();
        }

        List<String> stickerPaths = new ArrayList<>();
        if (previousRequest != null && previousRequest.stickerPaths() != null) {
            stickerPaths = previousRequest.stickerPaths();
        }
        if (intent.hasExtra(STICKER_PATHS_EXTRA)) {
            stickerPaths = intent.getStringArrayListExtra(STICKER_PATHS_EXTRA);
        }

        boolean addToSaves = intent.getBooleanExtra(ADD_TO_SAVES_EXTRA, false);

        MediaFile fileInput;
        final List<String> tags = new ArrayList<>();

        switch (command) {
            case UPLOAD_MEDIA:
                if (movInFile != null) {

                    // A temporary file is later renamed into the inflight directory, while a file
                    // the caller keeps is first copied to a cache file with a randomly prefixed
                    // name; if that copy fails, fileInput becomes null.
                    if (movInFile.getTemporary()) {
                        // A temporary file can be used directly for the upload
                        fileInput = movInFile;
                    } else {
                        // Otherwise, copy to a new file just for this upload
                        File uploadFile = null;
                        try {
                            uploadFile = File.createTempFile(
                                    "temp" + new Random().nextLong(),
                                    FileUtils2.getExtension(movInFile.getPath()),
                                    context.getCacheDir());
                            fileInput = MediaFile.createTemporary(uploadFile.getPath());

                            FileUtils.copyFile(movInFile.toFile(), fileInput.toFile());
                        } catch (IOException e) {
                            Logger.warn("Error copying read-only file {} to temp file {} for upload", movInFile, uploadFile, e);
                            fileInput = null;
                        }
                    }
                } else if (previousRequest != null && previousRequest.file() != null) {
                    fileInput = MediaFile.createTemporary(previousRequest.file().getPath());
                    status = previousRequest.status();
                    tags.add("private-message");
                } else {
                    fileInput = null;
                }
                break;
            case RESEND:
            case SEND_MESSAGE:
            default:
                // Reached only with a stored request, because the check above throws for every
                // non-UPLOAD command without one.
                final File file = previousRequest.file();
                fileInput = file != null ? MediaFile.createTemporary(file.getPath()) : null;
                status = previousRequest.status();
                tags.add("private-message");
                break;
        }

        // The existence check applies only to uploads whose intent carried a file; reused stored
        // files are not checked here.
        if (movInFile != null && (fileInput != null && !fileInput.exists())
                && command == MediaServiceCommand.UPLOAD_MEDIA) {
            throw new ApiException("MediaService requires file to exist: " + movInFile);
        }

        final String userId = fetchUserId(context);
        if (userId == null) {
            throw new ApiException("MediaService couldn't find a user id. Failing without calling the service.");
        }

        final SendMessageRequest.FileType fileType;
        if (fileInput != null) {
            Logger.infoObject(context, "File {} has size {}", fileInput.absolutePath(), fileInput.size() / (1024f * 1024f));
            // The type comes from the extension alone: ".mp4" is VIDEO, ".gif" is GIF, and
            // anything else, including no extension, is IMAGE. Without a file, the request is TEXT
            // if the stored one was TEXT or the transcript is non-empty; otherwise the build
            // throws.
            if (fileInput.getPath().endsWith(".mp4")) {
                fileType = SendMessageRequest.FileType.VIDEO;
            } else if (fileInput.getPath().endsWith(".gif")) {
                fileType = SendMessageRequest.FileType.GIF;
            } else {
                fileType = SendMessageRequest.FileType.IMAGE;
            }
            Logger.infoObject(context, "File {} has type {}", movInFile, fileType);
        } else if(previousRequest != null && previousRequest.fileType() == SendMessageRequest.FileType.TEXT){
            fileType = SendMessageRequest.FileType.TEXT;
        } else if (transcriptText != null && transcriptText.length() > 0) {
            fileType = SendMessageRequest.FileType.TEXT;
        } else {
            throw new ApiException("MediaService requires a file or a text to exist for mediaId: " + mediaId);
        }

        // On upload, move the input file to a stable file in the inflight directory.
        File finalFile;
        // A final file is set only when both an input path and a usable file exist; in every other
        // case the built request carries no file.
        if (movInFile != null && fileInput != null) {
            if (command == MediaServiceCommand.UPLOAD_MEDIA) {
                // The extension stays: later builds of this request take the file type from it.
                finalFile = InflightMessages.getInstance(context).newMediaFile(mediaId + FileUtils2.getExtension(fileInput.getPath()));
                // If the rename fails, the upload goes on from the file's current location.
                if (!fileInput.toFile().renameTo(finalFile)) {
                    Logger.debugObject(context, "Failed to rename {} to {}", fileInput.toString(), finalFile.toString());
                    finalFile = fileInput.toFile();
                }
            } else {
                finalFile = previousRequest.file();
            }
        } else {
            finalFile = null;
        }

        final SendMessageRequest updatedRequest = SendMessageRequest.builder()
                .id(mediaId)
                .tags(tags)
                .addToSaves(addToSaves)
                .linkUrl(urlLink)
                .authorId(userId)
                .recipientIds(recipientSpec.getContactIds())
                .groupIds(recipientSpec.getGroupIds())
                .file(finalFile)
                .fileType(fileType)
                .createdAt(DateTime.now().plusSeconds(60))
                .status(status)
                .stickerPaths(stickerPaths)
                .mentions(mentions)
                .displayName(recipientSpec.getDisplayName())
                .build();
        Logger.infoObject(context, "Created send request: {}", updatedRequest);
        return updatedRequest;
    }

    @Nullable
    private String currentUserId() {
        return fetchUserId(this);
    }

    @Nullable
    private static String fetchUserId(final Context context) {
        String userId = PreferenceUtils.getCurrentUserId(context);
        if (!StringUtils.isNotBlank(userId)) {
            userId = null;
            com.crash.reporting.CrashReporter.logException(new RuntimeException("Send video: getUserId returned empty"));
        }
        return userId;
    }
}
