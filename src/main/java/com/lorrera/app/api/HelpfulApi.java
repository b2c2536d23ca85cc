package com.lorrera.app.api;

import com.lorrera.app.models.AuthConnection;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaIdsSet;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaReactionType;
import com.lorrera.app.models.NotificationSetting;
import com.lorrera.app.models.SearchContactRequest;
import com.lorrera.app.models.SyncUser;
import com.lorrera.app.models.ThreadReminder;
import com.lorrera.app.models.ThreadsResponse;
import com.lorrera.app.models.Transcript;
import com.lorrera.app.models.User;
import com.lorrera.app.models.Video;
import com.lorrera.app.models.VideoBucket;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.models.VideoMetadata;
import com.lorrera.app.saves.MediaSave;
import com.lorrera.app.video.info.ArchivedAt;
import com.lorrera.app.video.info.MuteUntil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The app's backend, relative to the base url setting. Requests carry the signed-in user's id
 * token; "me" is that user.
 */
public interface HelpfulApi {

    // Users

    @GET("users/me")
    Observable<User> getCurrentUser();

    /**
     * Changes the given fields of the signed-in user (e.g. "startDate", "dob"); answers the user.
     */
    @PUT("users/me")
    Observable<User> updateCurrentUser(@Body Map<String, String> fields);

    @POST("sessions")
    Observable<User> signIn(@Body Map<String, String> params);

    @POST("users")
    Observable<User> signUp(@Body Map<String, String> params);

    @Multipart
    @POST("users/me/photo")
    Observable<Employee> uploadProfilePhoto(@Part MultipartBody.Part file);

    @POST("users/me/verification-email")
    Observable<Void> resendVerificationEmail();

    @GET("auth-connections")
    Observable<AuthConnection> getAuthConnection(@Query("email") String email);

    /**
     * Marks threads read: each key (a thread or message id) maps to an ISO-8601 time.
     */
    @PUT("users/me/read-timestamps")
    Observable<Void> recordTimestamps(@Body Map<String, String> timestamps);

    @PUT("users/me/read-timestamps")
    Observable<Void> updateTimestamps(@Body Map<String, String> timestamps);

    @GET("users/me/notification-settings")
    Observable<List<NotificationSetting>> getNotificationSettings();

    @FormUrlEncoded
    @PUT("users/me/notification-settings/{channel}")
    Observable<Void> updateNotificationSetting(@Path("channel") String channel,
                                               @Field("overrideCanSend") boolean overrideCanSend);

    // Threads

    @GET("threads")
    Observable<ThreadsResponse> getThreads();

    @GET("threads")
    Observable<ThreadsResponse> getThreadsSince(@Query("since") String incrementalToken);

    @PUT("threads/{threadId}/archive")
    Observable<Void> archiveThread(@Path("threadId") String threadId, @Body ArchivedAt archivedAt);

    @PUT("threads/{threadId}/mute")
    Observable<Void> muteThread(@Path("threadId") String threadId, @Body MuteUntil muteUntil);

    @DELETE("threads/{threadId}/mute")
    Observable<Void> unmuteThread(@Path("threadId") String threadId);

    @DELETE("threads/{threadId}/members/{userId}")
    Observable<Void> leaveThread(@Path("threadId") String threadId, @Path("userId") String userId);

    /**
     * Its one caller (ThreadInfoActivity, remove people) passes a thread id and a member's
     * contact id: the member is removed from the thread.
     */
    @DELETE("threads/{threadId}/members/{userId}")
    Observable<Void> postVideoAction(@Path("threadId") String threadId, @Path("userId") String userId);

    /**
     * Up to before messages older and after messages newer than the ISO-8601 date.
     */
    @GET("threads/{threadId}/media")
    Observable<VideoBucket> getPage(@Path("threadId") String threadId, @Query("date") String date,
                                    @Query("before") int before, @Query("after") int after);

    @GET("reminders")
    Observable<List<ThreadReminder>> getThreadReminders();

    @POST("reminders")
    Observable<ThreadReminder> createThreadReminder(@Body ThreadReminder reminder);

    @PUT("reminders/{reminderId}")
    Observable<ThreadReminder> updateThreadReminder(@Path("reminderId") String reminderId,
                                                    @Body ThreadReminder reminder);

    // Groups

    /**
     * memberIds is comma-separated; a null name is left out.
     */
    @FormUrlEncoded
    @POST("groups")
    Observable<VideoGroup> createGroup(@Field("memberIds") String memberIds, @Field("name") String name);

    @GET("groups/{groupId}")
    Observable<VideoGroup> getVideoGroup(@Path("groupId") String groupId);

    @GET("groups/{groupId}")
    Observable<VideoGroup> getGroup(@Path("groupId") String groupId);

    /**
     * Replaces the group with the id the body carries.
     */
    @PUT("groups")
    Observable<VideoGroup> updateVideoGroup(@Body VideoGroup group);

    @DELETE("groups/{groupId}/members/{userId}")
    Observable<Void> leaveGroup(@Path("groupId") String groupId, @Path("userId") String userId);

    // Contacts

    @GET("employees")
    Observable<List<Employee>> getEmployees();

    @POST("contacts/search")
    Observable<List<Employee>> searchContacts(@Body SearchContactRequest request);

    @POST("contacts/sync")
    Observable<List<Employee>> syncContacts(@Body List<SyncUser> syncUsers);

    @POST("invites")
    Observable<Void> sendInvites(@Body List<String> contactIds);

    // Media

    @GET("media/{mediaId}")
    Observable<VideoBucket> getMessage(@Path("mediaId") String mediaId);

    /**
     * Answers the media among the given ids that still exist.
     */
    @POST("media/existing")
    Observable<List<Video>> getExistingMedia(@Body MediaIdsSet mediaIds);

    @DELETE("users/{userId}/media/{mediaId}")
    Observable<Void> deleteMedia(@Path("userId") String userId, @Path("mediaId") String mediaId);

    /**
     * ownerId is the media's sender; the viewer is the signed-in user.
     */
    @PUT("users/{ownerId}/media/{mediaId}/seen")
    Observable<Void> markSeen(@Path("ownerId") String ownerId, @Path("mediaId") String mediaId,
                              @Body VideoMetadata metadata);

    @DELETE("users/{ownerId}/media/{mediaId}/seen")
    Observable<Void> markUnseen(@Path("mediaId") String mediaId, @Path("ownerId") String ownerId);

    @DELETE("media/{mediaId}/readers/{userId}")
    Observable<Void> markUnread(@Path("mediaId") String mediaId, @Path("userId") String userId);

    /**
     * Options: mediaId, shareId, sharedWith and sharedWithGroups (comma-separated ids), tags,
     * publicWithinOrg.
     */
    @POST("messages/forwards")
    Observable<Void> forwardMedia(@Body Map<String, String> options);

    @PUT("users/{userId}/media/{mediaId}/transcription")
    Observable<Void> updateTranscription(@Path("userId") String userId, @Path("mediaId") String mediaId,
                                         @Body Transcript transcript);

    /**
     * Answers {response: {provider: {status_code, filtered_result, confidence, keywords:
     * {keywords_filtered: [..]}}}}; callers poll until a provider has status_code "200".
     */
    @POST("orgs/{orgId}/users/{userId}/media/{mediaId}/transcription")
    Observable<Map<String, Object>> createTranscription(@Path("orgId") String orgId,
                                                        @Path("userId") String userId,
                                                        @Path("mediaId") String mediaId);

    /**
     * Params: recipient_ids, group_ids, resource_id, sample_rate.
     */
    @POST("orgs/{orgId}/users/{userId}/transcription-streams")
    Observable<Void> startTranscriptionStream(@Path("orgId") String orgId, @Path("userId") String userId,
                                              @Body Map<String, Object> params);

    /**
     * Params: chunk_data (Base64), sequence_number, is_final.
     */
    @PUT("orgs/{orgId}/users/{userId}/transcription-streams/{resourceId}")
    Observable<Void> putTranscriptionChunk(@Path("orgId") String orgId, @Path("userId") String userId,
                                           @Path("resourceId") String resourceId,
                                           @Body Map<String, Object> params);

    // Saves

    @GET("saves")
    Observable<List<MediaSave>> getSavedMedia();

    /**
     * Answers 204 (emitted as null) when the media is not saved.
     */
    @GET("saves/{mediaId}")
    Observable<MediaSave> getSave(@Path("mediaId") String mediaId);

    @GET("saves/{mediaId}")
    Observable<MediaSave> getMediaSave(@Path("mediaId") String mediaId);

    @POST("saves")
    Observable<List<MediaSave>> saveMedia(@Body Set<String> mediaIds);

    @HTTP(method = "DELETE", path = "saves", hasBody = true)
    Observable<List<MediaSave>> unsaveMedia(@Body Set<String> mediaIds);

    // Reactions

    @GET("reaction-types")
    Observable<List<MediaReactionType>> getReactionTypes();

    @GET("reaction-types")
    Observable<List<MediaReactionType>> fetchReactionTypes();

    @GET("media/{mediaId}/reactions")
    Observable<List<MediaReaction>> getReactions(@Path("mediaId") String mediaId);

    @GET("media/{mediaId}/reactions")
    Observable<List<MediaReaction>> fetchReactions(@Path("mediaId") String mediaId);

    @POST("media/{mediaId}/reactions/{type}")
    Observable<MediaReaction> addReaction(@Path("mediaId") String mediaId, @Path("type") String type);

    @DELETE("media/{mediaId}/reactions/{type}")
    Observable<Void> removeReaction(@Path("mediaId") String mediaId, @Path("type") String type);
}
