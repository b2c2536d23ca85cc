/*
 * Retrofit interface with one POST call that fetches a user list, sending the token as a query
 * parameter.
 */
package com.lorrera.app.api;

import com.lorrera.app.slack.models.SlackUserListMain;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface SlackApi {

    @POST("users.list")
    Observable<SlackUserListMain> getUserList(@Query("token") String token);

}
