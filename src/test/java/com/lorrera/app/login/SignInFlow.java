package com.lorrera.app.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared setup of the sign-in tests: the stand-ins with one email and password account (ann), and the moves a
 * user makes on the sign-in screens.
 */
abstract class SignInFlow {

    Application app;
    StandIns standIns;
    String ann;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
    }

    @After
    public void stopStandIns() {
        // what the last click posted (ButterKnife re-enables clicks, process-wide, in a posted runnable), then the
        // activities: left resumed they would go on taking the (process-wide) event bus's events in the next test
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : started) controller.close();
        standIns.stop();
    }

    /** Starts an activity from the intent the app built, as the system would. */
    <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** BootstrapActivity as the launcher starts it. */
    Activity startLauncher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BootstrapActivity.class);
        return launch(BootstrapActivity.class, main).get();
    }

    /** SignInActivity as BootstrapActivity starts it: no data, the launcher's extras. */
    ActivityController<SignInActivity> buildSignIn() {
        return launch(SignInActivity.class, new Intent(app, SignInActivity.class).putExtras(new Bundle()));
    }

    SignInActivity startSignIn() {
        return buildSignIn().get();
    }

    static Fragment shown(SignInActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container);
    }

    static View screen(SignInActivity activity) {
        return shown(activity).getView();
    }

    static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void enterEmail(SignInActivity activity, String email) {
        type(screen(activity), R.id.sign_in_email_edit_text, email);
        screen(activity).findViewById(R.id.sign_in_email_next_button).performClick();
    }

    static void waitForScreen(final SignInActivity activity, final Class<? extends Fragment> screenClass) {
        StandIns.waitFor(() -> screenClass.isInstance(shown(activity)) && shown(activity).isResumed());
    }

    /** Email lookup, then the password screen. */
    static void signInWithPassword(SignInActivity activity, String email, String password) {
        enterEmail(activity, email);
        waitForScreen(activity, SignInPasswordFragment.class);
        type(screen(activity), R.id.sign_in_password_edit_text, password);
        screen(activity).findViewById(R.id.sign_in_password_sign_in_button).performClick();
    }

    static Intent waitForStart(final Activity activity) {
        final Intent[] next = new Intent[1];
        StandIns.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static void waitForToast(final String text) {
        StandIns.waitFor(() -> StandIns.toastTexts().contains(text));
    }
}
