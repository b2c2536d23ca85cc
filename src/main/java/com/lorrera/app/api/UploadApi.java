package com.lorrera.app.api;

import com.lorrera.app.models.ResumableUpload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Synchronous calls MediaService makes to upload media and send messages.
 */
public interface UploadApi {

    /**
     * Opens a resumable upload session for a file of the given type and size in bytes.
     */
    @POST("uploads")
    Call<ResumableUpload> makeResumableUpload(@Query("mimeType") String mimeType,
                                              @Query("contentLength") String contentLength);

    /**
     * Stores the media record once its file is uploaded (or for a text message, its text).
     */
    @PUT("users/{userId}/media/{mediaId}")
    Call<Void> saveUploadedMediaMetadata(@Path("userId") String userId, @Path("mediaId") String mediaId,
                                         @Body Map<String, Object> params);

    /**
     * Shares uploaded media with its recipients.
     */
    @POST("messages")
    Call<Void> sendMessage(@Body Map<String, String> sendMessageParams);
}
