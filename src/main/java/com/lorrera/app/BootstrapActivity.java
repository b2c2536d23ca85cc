package com.lorrera.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.ContactSyncRepository;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.login.EmailVerifyActivity;
import com.lorrera.app.login.SignInActivity;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

/**
 * The launcher. Shows nothing: sends the user to sign in when no one is signed in, to the email
 * verification screen while the signed-in user's email is unverified, and otherwise to the main
 * page, then finishes. The static methods are the moves between those flows.
 */
public class BootstrapActivity extends Activity {

    /**
     * Preferences file of the launch state. Kept apart from the default preferences, which every
     * email lookup clears.
     */
    private static final String LAUNCH_STATE_PREFS = "launch_state_prefs";
    private static final String LAUNCH_STATE_KEY = "launch_state";
    /**
     * Any value other than "FRESH_INSTALL" (the default) makes sign-in start on the email screen
     * without the fullscreen tutorial mode.
     */
    private static final String LAUNCH_STATE_SIGNED_IN = "SIGNED_IN";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        User user = HelpfulApplication.getCurrentUser(this);
        if (StringUtils.isNullOrBlank(PreferenceUtils.getIdToken(this)) || user == null) {
            SignInActivity.start(this, extras);
        } else if (!user.isEmailVerified()) {
            startVerifyEmailFlow(this, user.getEmail());
        } else {
            startNormalFlow(this, extras);
        }
        finish();
    }

    public static SharedPreferences getLaunchStatePrefs(Context context) {
        return context.getSharedPreferences(LAUNCH_STATE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A user with a verified email has signed in: push notifications are addressed to them and the
     * main page opens.
     */
    public static void onExistingUserSignIn(Activity activity, User user) {
        PreferenceUtils.setUrbanAirshipUser(user.getId());
        startNormalFlow(activity, new Bundle());
    }

    public static void startVerifyEmailFlow(Activity activity, String email) {
        Bundle extras = new Bundle();
        extras.putString("email", email);
        EmailVerifyActivity.launch(activity, extras);
    }

    /**
     * Opens the main page as the only activity of the task; the extras are passed on to it.
     */
    public static void startNormalFlow(Activity activity, Bundle extras) {
        getLaunchStatePrefs(activity).edit().putString(LAUNCH_STATE_KEY, LAUNCH_STATE_SIGNED_IN).apply();
        MainActivity.launch(activity, extras);
    }

    /**
     * Signs out, drops the session's local data (threads, messages, contacts to sync, directory,
     * sync token), points the app at the given backend and starts it again from this activity in a
     * new task.
     */
    public static void restartAppFresh(Activity activity, String endpoint) {
        PreferenceUtils.clearPreferencesExceptFirstTimeAndBaseUrl(activity);
        BucketTable.getInstance(activity).deleteAll();
        VideoRepository.getInstance(activity).clear();
        ContactSyncRepository.getInstance(activity).clear();
        SimpleCache.clear(activity);
        RemoteRepository.resetSync();
        PreferenceUtils.setBaseUrl(activity, endpoint);
        ApiClients.resetSession();
        Intent intent = new Intent(activity, BootstrapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
