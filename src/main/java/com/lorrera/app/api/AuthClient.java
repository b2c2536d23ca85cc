package com.lorrera.app.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.Auth0;
import com.auth0.android.Auth0Exception;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.request.DatabaseConnectionRequest;
import com.auth0.android.authentication.request.SignUpRequest;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.request.AuthenticationRequest;
import com.auth0.android.result.Credentials;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.models.AuthConnection;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The sign-in service (Auth0). Email and password accounts live in the database connection whose
 * name is R.string.sign_in_password_required_connection; other connections sign in on the web.
 * Every sign-in asks for an id token, which the backend takes, and a refresh token, which renews
 * it. The service's domain and client id are settings (preferences with defaults), read again on
 * every call, so a changed setting takes effect at once.
 */
public final class AuthClient {

    /**
     * Preferences file of the settings. Kept apart from the default preferences, which every email
     * lookup clears.
     */
    public static final String PREFS = "auth0_settings";
    public static final String DOMAIN_KEY = "auth0_domain";
    public static final String CLIENT_ID_KEY = "auth0_client_id";
    private static final String DEFAULT_DOMAIN = "tenant.example";
    private static final String DEFAULT_CLIENT_ID = "YOUR_AUTH0_CLIENT_ID";
    /**
     * Scheme of the web sign-in's callback: sampleapp://DOMAIN/android/PACKAGE/callback.
     */
    private static final String CALLBACK_SCHEME = "sampleapp";
    private static final String SCOPE = "openid offline_access";

    private static Context context;

    private AuthClient() {
    }

    /**
     * Called once from the Application; the settings are read through this context.
     */
    public static void init(Context context) {
        AuthClient.context = context.getApplicationContext();
    }

    /**
     * Points the client at another sign-in service. A domain starting with "http" is used as
     * given (e.g. http://127.0.0.1:8090), any other gets "https://" in front.
     */
    public static void setAccount(Context context, String clientId, String domain) {
        settings(context).edit().putString(CLIENT_ID_KEY, clientId).putString(DOMAIN_KEY, domain).apply();
    }

    /**
     * Email and password sign-in; execute() gives the credentials.
     */
    public static AuthenticationRequest login(String email, String password) {
        return client().login(email, password, passwordConnection()).setScope(SCOPE);
    }

    /**
     * Creates the email and password account, then signs in with it; execute() gives the
     * credentials.
     */
    public static SignUpRequest signUp(String email, String password) {
        return client().signUp(email, password, passwordConnection()).setScope(SCOPE);
    }

    /**
     * Sends the email that lets the user choose a new password.
     */
    public static DatabaseConnectionRequest<Void, AuthenticationException> requestPasswordReset(String email) {
        return client().resetPassword(email, passwordConnection());
    }

    /**
     * Web sign-in through the given connection in the browser. The result reaches the callback
     * once the activity receiving the callback URL hands it to WebAuthProvider.resume.
     */
    public static void signInWithConnection(AuthConnection connection, String email, Activity activity,
                                            AuthCallback callback) {
        Map<String, Object> parameters = Collections.<String, Object>singletonMap("login_hint", email);
        WebAuthProvider.login(account())
                .withConnection(connection.getConnectionName())
                .withScheme(CALLBACK_SCHEME)
                .withScope(SCOPE)
                .withParameters(parameters)
                .start(activity, callback);
    }

    /**
     * Blocking: renews the stored id token with the stored refresh token. False when there is no
     * refresh token or the renewal fails.
     */
    public static boolean refreshToken(Context context) {
        String refreshToken = PreferenceUtils.getRefreshToken(context);
        if (StringUtils.isNullOrBlank(refreshToken)) {
            return false;
        }
        try {
            Credentials credentials = client().renewAuth(refreshToken).execute();
            PreferenceUtils.setIdToken(context, credentials.getIdToken());
            return true;
        } catch (Auth0Exception e) {
            Logger.error("Failed to refresh the id token", e);
            return false;
        }
    }

    private static AuthenticationAPIClient client() {
        return new AuthenticationAPIClient(account());
    }

    private static Auth0 account() {
        SharedPreferences settings = settings(context);
        return new Auth0(settings.getString(CLIENT_ID_KEY, DEFAULT_CLIENT_ID),
                settings.getString(DOMAIN_KEY, DEFAULT_DOMAIN));
    }

    private static String passwordConnection() {
        return context.getString(R.string.sign_in_password_required_connection);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
