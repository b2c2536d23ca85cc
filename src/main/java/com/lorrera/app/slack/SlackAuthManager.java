/*
 * Drives Slack OAuth sign-in and loading of the member list. startAuth opens the authorization
 * URL. requestToken exchanges the returned temporary code on the network scheduler, stores the
 * access token in the default shared preferences and signals tokenSubject. loadUserList fetches
 * members with a token and pushes them through userListSubject. Both subjects are publish subjects
 * that are replaced by fresh ones before an error is sent, so subscribers must fetch them again
 * through the observe methods after a failure. A shared instance comes from getInstance.
 */
package com.lorrera.app.slack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.lorrera.app.Logger;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.slack.models.SlackToken;
import com.lorrera.app.slack.models.SlackUserListMain;
import com.lorrera.app.utils.StringUtils;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class SlackAuthManager {

    public static final String EXTRA_TEMP_TOKEN = "slack_temp_token";

    // helper constants
    public static final String CODE_PARAM = "?code=";
    public static final String PARAM_SEPARATOR = "&";
    public static final String DEEPLINK_TEAM_PREFIX = "slack://user?team=";
    public static final String ID_PARAM_PREFIX = "&id=";
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.Slack";

    /**
     * Shared-preferences key under which saveToken, getToken and clearToken keep the access token.
     */
    private final static String PREF_OAUTH_TOKEN = "oauth_token";

    private final static String AUTHORIZE_URL_BASE = "https://slack.com/oauth/authorize?client_id=";
    private final static String CLIENT_ID = "YOUR_SLACK_CLIENT_ID";
    private final static String SCOPE_PARAM = "&scope=";
    /**
     * The scope is already percent-encoded, so buildAuthUrl appends it unchanged.
     */
    private final static String SCOPE = "team%3Aread+users%3Aread";

    /**
     * Created lazily by getInstance; the public constructor can still make other instances, each
     * with its own subjects.
     */
    private static SlackAuthManager instance;

    /**
     * A PublishSubject delivers only to current subscribers, so a result emitted before anyone
     * subscribes is lost. SerializedSubject lets onNext and onError be called from different
     * threads.
     */
    private SerializedSubject<SlackUserListMain, SlackUserListMain> userListSubject;
    private SerializedSubject<Void, Void> tokenSubject;

    public static SlackAuthManager getInstance(){
        if (instance == null)
            instance = new SlackAuthManager();
        return instance;
    }

    public SlackAuthManager() {
        userListSubject = new SerializedSubject<>(PublishSubject.<SlackUserListMain>create());
        tokenSubject = new SerializedSubject<>(PublishSubject.<Void>create());
    }

    public void startAuth(Activity activity){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(buildAuthUrl()));
        // An ACTION_VIEW intent hands the https URL to whichever app handles it, which shows the
        // sign-in page.
        activity.startActivity(browserIntent);
    }

    private static String buildAuthUrl(){
        StringBuilder sb = new StringBuilder();
        sb.append(AUTHORIZE_URL_BASE);
        sb.append(CLIENT_ID);
        sb.append(SCOPE_PARAM);
        sb.append(SCOPE);
        return sb.toString();
    }

    /**
     * For "?code=abc&state=1", codeStart is 0 and codeEnd is 9, so the result is "abc".
     * "?code=abc" has no "&" and yields "abc" up to the end. Input without "?code=" yields null.
     */
    @Nullable
    public static String extractCode(String input){
        int codeStart = input.indexOf(CODE_PARAM);
        // The search for "&" starts at codeStart, so an "&" earlier in the string is ignored; when
        // codeStart is -1, indexOf treats it as 0 and the result is not used.
        int codeEnd = input.indexOf(PARAM_SEPARATOR, codeStart);

        if (codeStart > -1) {
            if (codeEnd > -1 && codeStart + CODE_PARAM.length() <= codeEnd)
                return input.substring(codeStart + CODE_PARAM.length(), codeEnd);
            else if (codeStart + CODE_PARAM.length() <= input.length())
                return input.substring(codeStart + CODE_PARAM.length(), input.length());
        }

        return null;
    }

    /**
     * Called from requestToken with a new token and from loadUserList with null to drop a token
     * the server rejects.
     */
    private static void saveToken(Context context, String token){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_OAUTH_TOKEN, token);
        editor.apply();
    }

    public static String getToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_OAUTH_TOKEN, null);
    }

    public static void clearToken(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Storing null removes the entry, so getToken falls back to its null default.
        editor.putString(PREF_OAUTH_TOKEN, null);
        editor.apply();
    }

    /**
     * Returns the subject that is current at call time; a reference kept from before a failure
     * points to the terminated subject.
     */
    public SerializedSubject<Void, Void> getTokenSubject(){
        return tokenSubject;
    }

    /**
     * Emits null once a token is saved; onError ends this subject, and later calls return a fresh
     * one.
     */
    public Observable<Void> observeToken(){
        return tokenSubject.asObservable();
    }

    public void requestToken(final Context context, String tempToken){
        Observable<SlackToken> tokenObservable = ApiClients.slackAuthApi().requestAccessToken(tempToken);
        // The request runs on the network scheduler and its results arrive on the main thread, so
        // tokenSubject emits on the main thread.
        tokenObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(RemoteRepository.networkScheduler).subscribe(
                new Subscriber() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        failToken(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleToken((SlackToken)o);
                    }

                    public void handleToken(SlackToken token){
                        // A response with ok false, or with a missing or empty access token,
                        // counts as a failure; the server's error text becomes the exception
                        // message, which may be null.
                        if (!token.isTokenOk() || StringUtils.isNullOrEmpty(token.getAccessToken())){
                            failToken(new Exception(token.getError()));
                        } else {
                            saveToken(context, token.getAccessToken());
                            // null is emitted only as a signal; listeners read the token itself
                            // back with getToken.
                            tokenSubject.onNext(null);
                        }
                    }
                }
        );
    }

    /**
     * A subject that got onError stays terminated, so the failed one is swapped for a fresh one
     * first; subscribers that take the subject again (InvitesFragment.onStart) get later tokens.
     */
    private void failToken(Throwable e) {
        SerializedSubject<Void, Void> failed = tokenSubject;
        tokenSubject = new SerializedSubject<>(PublishSubject.<Void>create());
        failed.onError(e);
    }

    public void loadUserList(final Context context, String token) throws IOException {
        Observable<SlackUserListMain> userListObservable = ApiClients.slackApi().getUserList(token);
        userListObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(RemoteRepository.networkScheduler).subscribe(
                new Subscriber() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures are logged and passed on; the failed subject is swapped
                        // for a fresh one first.
                        Logger.error("Getting slack list failed", e);
                        SerializedSubject<SlackUserListMain, SlackUserListMain> failed = userListSubject;
                        userListSubject = new SerializedSubject<>(PublishSubject.<SlackUserListMain>create());
                        failed.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserList((SlackUserListMain)o);
                    }

                    public void handleUserList(SlackUserListMain userList){
                        if (!userList.isUserListValid()){
                            if (userList.isInvalidAuthError()){
                                // A rejected token is dropped from preferences, so isSignedOut
                                // reports true afterwards.
                                saveToken(context, null);
                            }
                            String error = userList.getError();
                            SerializedSubject<SlackUserListMain, SlackUserListMain> failed = userListSubject;
                            userListSubject = new SerializedSubject<>(PublishSubject.<SlackUserListMain>create());
                            failed.onError(new Exception(error));
                        } else {
                            // Only valid lists reach subscribers; because the subject is a publish
                            // subject, subscribe through observeUserList before calling
                            // loadUserList.
                            userListSubject.onNext(userList);
                        }
                    }
                }
        );
    }

    public Observable<SlackUserListMain> observeUserList(){
        return userListSubject.asObservable();
    }

    public boolean isSignedOut(Context context){
        // An empty stored string counts as signed out, the same as no token at all.
        return getToken(context) == null || getToken(context).length() == 0;
    }
}
