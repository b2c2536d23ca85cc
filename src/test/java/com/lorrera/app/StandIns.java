package com.lorrera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.AuthClient;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.toast.ToastManager;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.standin.BackendServer;
import com.lorrera.standin.SignInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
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
        // and a fresh event bus: screens an earlier test left open stop hearing this run's events; the toast
        // manager, which hears the bus from its start, starts anew with it (the last test's windows taken down)
        ToastManager.clearAll();
        ReflectionHelpers.setStaticField(ToastManager.class, "instance", null);
        ReflectionHelpers.setField(EventBus.getInstance(), "subject", PublishSubject.create());
        backend = new BackendServer().start();
        signIn = new SignInServer(backend).start();
        PreferenceUtils.setBaseUrl(context, backend.url());
        AuthClient.setAccount(context, SignInServer.CLIENT_ID, signIn.domain());
        context.getSharedPreferences(ApiClients.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("giphy_api_baseurl", backend.url() + "giphy/")
                .putString("slack_api_baseurl", backend.url() + "slack/")
                .putString("google_contacts_baseurl", backend.url() + "google/")
                .putString("public_emails_url", backend.url() + "publicemails.csv")
                .commit();
    }

    public static StandIns start(Context context) throws Exception {
        return new StandIns(context);
    }

    /**
     * The stand-ins, with the app as a new process starts it. Robolectric gives each test a new application and
     * data directory but keeps the classes loaded: the app's singletons and caches would still hold the last
     * test's database, sync token and answers, and the snackbar and toast queues the last test's messages. Drops
     * them (the directory caches, the event bus and the toast manager as every start does).
     */
    public static StandIns startFresh(Context context) throws Exception {
        for (String[] f : new String[][] {
                { "com.lorrera.app.bucket.DatabaseHelper", "instance" },
                { "com.lorrera.app.bucket.VideoRepository", "instance" },
                { "com.lorrera.app.bucket.BucketTable", "instance" },
                { "com.lorrera.app.bucket.ContactSyncRepository", "INSTANCE" },
                { "com.lorrera.app.cache.InflightMessages", "instance" },
                { "com.lorrera.app.cache2.VideoCacheManager", "instance" },
                { "com.lorrera.app.cache2.FileLruCache", "instance" },
                { "android.support.design.widget.SnackbarManager", "snackbarManager" } }) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String[] f : new String[][] {
                { "com.lorrera.app.bucket.ThreadPager", "messageCache" },
                { "com.lorrera.app.bucket.ThreadPager", "pageCache" },
                { "com.lorrera.app.views.LikeButton", "observableCache" },
                { "com.lorrera.app.views.LikeButton", "subjectCache" },
                { "com.lorrera.app.views.ReactionsView", "observableCache" },
                { "com.lorrera.app.views.ReactionsView", "resultCache" },
                { "com.lorrera.app.views.ReactionsView", "reactionTypes" },
                { "com.lorrera.app.HelpfulApplication", "unknownEmployees" },
                { "com.lorrera.app.video.MediaService", "uploadedMediaIds" },
                { "com.lorrera.app.video.MediaService", "inFlightMediaIds" },
                { "com.lorrera.app.cache2.VideoCacheManager", "resolvedUrls" } }) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (value instanceof Collection) ((Collection<?>) value).clear();
            else value.getClass().getMethod("evictAll").invoke(value);
        }
        RemoteRepository.resetSync();
        HelpfulApplication.setEmployees(new ArrayList<Employee>());
        // ButterKnife's one-click-per-frame latch: a click at the end of a test leaves it shut
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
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

    /** A user's tap: the click, then the screen settles (ButterKnife takes no second click before that). */
    public static void tap(View view) {
        if (!view.performClick()) throw new AssertionError("nothing handles a tap on " + view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view of this type under v (v itself included) that shows this text (any for null). */
    public static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && v.isShown() && (text == null || texts(v).contains(text))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown under v (empty ones left out). */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown row of a list that holds this text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts the in-app toasts show (they live in their own windows). */
    public static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object root : new ArrayList<>((List<?>) views.get(instance))) {
                if (root.getClass().getName().startsWith("com.lorrera.app.toast")) collectTexts((View) root, texts);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return texts;
    }

    /** Every text under the view, shown or not, empty ones included. */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
