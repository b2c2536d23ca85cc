package com.lorrera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.util.LruCache;

import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.AuthClient;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.standin.BackendServer;
import com.lorrera.standin.SignInServer;

import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import rx.subjects.PublishSubject;

/**
 * Test helper: starts the stand-in servers (stubs/) and points the app at them through its own settings,
 * signs a person in as the sign-in screens would leave them, and waits on the main looper.
 */
public final class StandIns {

    public final BackendServer backend;
    public final SignInServer signIn;
    public final Context context;

    private StandIns(Context context) throws Exception {
        this.context = context;
        // the app keeps the directory in static caches; a new run starts without the last one's
        SimpleCache.clear(context);
        ReflectionHelpers.<LruCache<?, ?>>getStaticField(SimpleCache.class, "refreshingCache").evictAll();
        // and a fresh event bus: screens an earlier test left open stop hearing this run's events
        ReflectionHelpers.setField(EventBus.getInstance(), "subject", PublishSubject.create());
        backend = new BackendServer().start();
        signIn = new SignInServer(backend).start();
        PreferenceUtils.setBaseUrl(context, backend.url());
        AuthClient.setAccount(context, SignInServer.CLIENT_ID, signIn.domain());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("giphy_api_baseurl", backend.url() + "giphy/")
                .putString("slack_api_baseurl", backend.url() + "slack/")
                .putString("google_contacts_baseurl", backend.url() + "google/")
                .commit();
    }

    public static StandIns start(Context context) throws Exception {
        return new StandIns(context);
    }

    public void stop() {
        signIn.stop();
        backend.stop();
    }

    /** Leaves the app signed in as this user: the id token and the current user, fetched through the app's API. */
    public User signInAs(String userId) {
        PreferenceUtils.setIdToken(context, backend.tokenFor(userId));
        ApiClients.resetSession();
        User user = ApiClients.getApi().getCurrentUser().toBlocking().first();
        HelpfulApplication.setCurrentUser(context, user);
        return user;
    }

    /** Runs the main looper for a while, letting background work post back to it. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it), or fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
