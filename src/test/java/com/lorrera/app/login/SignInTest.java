package com.lorrera.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launch, sign in with email and password, forgot password, and the error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SignInFlow {

    @Test
    public void launcherRoutesToSignInVerificationOrMainPage() {
        Activity launcher = startLauncher();
        assertEquals(SignInActivity.class.getName(), startedClass(shadowOf(launcher).getNextStartedActivity()));
        assertTrue(launcher.isFinishing());

        standIns.signInAs(ann);
        launcher = startLauncher();
        assertEquals(MainActivity.class.getName(), startedClass(shadowOf(launcher).getNextStartedActivity()));

        standIns.backend.user(ann).put("emailVerified", false);
        standIns.signInAs(ann);
        launcher = startLauncher();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EmailVerifyActivity.class.getName(), startedClass(next));
        assertEquals("ann@acme.example", next.getStringExtra("email"));
    }

    @Test
    public void signInWithEmailAndPassword() {
        SignInActivity activity = startSignIn();
        signInWithPassword(activity, "ann@acme.example", "password1");

        assertEquals(MainActivity.class.getName(), startedClass(waitForStart(activity)));
        assertEquals(ann, HelpfulApplication.getCurrentUser(app).getId());
        assertNotNull(PreferenceUtils.getIdToken(app));
        assertNotNull(PreferenceUtils.getRefreshToken(app));
    }

    @Test
    public void wrongPasswordKeepsThePasswordScreen() {
        SignInActivity activity = startSignIn();
        signInWithPassword(activity, "ann@acme.example", "password2");

        waitForToast("Your password is incorrect");
        assertTrue(shown(activity) instanceof SignInPasswordFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_content_container).getVisibility());
        assertNull(PreferenceUtils.getIdToken(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyOrInvalidEmailLooksNothingUp() {
        SignInActivity activity = startSignIn();
        type(screen(activity), R.id.sign_in_email_edit_text, " ");
        assertFalse(activity.findViewById(R.id.sign_in_email_next_button).isEnabled());

        enterEmail(activity, "ann");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a valid email.", shadowOf(dialog).getMessage().toString());
        StandIns.settle(300);
        assertTrue(shown(activity) instanceof SignInEmailFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_spinner).getVisibility());
    }

    @Test
    public void personalEmailIsConfirmedThenWithoutAccountAsksForAWorkEmail() {
        SignInActivity activity = startSignIn();
        StandIns.waitFor(() -> ReflectionHelpers.getField(shown(activity), "publicEmailDomains") != null);
        enterEmail(activity, "dan@gmail.com");
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.work_email_dialog_title), title(confirm));
        assertTrue(shown(activity) instanceof SignInEmailFragment);

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sign_up_work_email_dialog_title), title(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(activity, SignInCreatePasswordFragment.class);
        assertEquals("dan@gmail.com", ((TextView) screen(activity).findViewById(R.id.email_field)).getText().toString());
    }

    private static String title(android.support.v7.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void failedEmailLookupShowsTheErrorDialog() {
        standIns.backend.failNext("auth-connections");
        SignInActivity activity = startSignIn();
        enterEmail(activity, "ann@acme.example");

        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        assertEquals("Oops", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(shown(activity) instanceof SignInEmailFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_content_container).getVisibility());
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() {
        SignInActivity activity = startSignIn();
        enterEmail(activity, "ann@acme.example");
        waitForScreen(activity, SignInPasswordFragment.class);

        screen(activity).findViewById(R.id.sign_in_forgot_password).performClick();
        waitForToast("Password reset email sent!");
        assertEquals(1, standIns.signIn.passwordResets().size());
        assertEquals("ann@acme.example", standIns.signIn.passwordResets().get(0));
        assertTrue(shown(activity) instanceof SignInPasswordFragment);
    }
}
