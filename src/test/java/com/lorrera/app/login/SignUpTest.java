package com.lorrera.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Create an account (names + password) and verify the email (poll, resend, use another email).
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends SignInFlow {

    private SignInActivity toCreateAccount(String email) {
        SignInActivity activity = startSignIn();
        enterEmail(activity, email);
        waitForScreen(activity, SignInCreatePasswordFragment.class);
        return activity;
    }

    private static void submit(SignInActivity activity, String first, String last, String password) {
        View screen = screen(activity);
        type(screen, R.id.sign_up_create_first_name_edit_text, first);
        type(screen, R.id.sign_up_create_last_name_edit_text, last);
        type(screen, R.id.sign_up_create_password_edit_text, password);
        screen.findViewById(R.id.sign_up_create_password_next_button).performClick();
    }

    @Test
    public void newEmailCreatesAnAccountWithNamesAndGoesToVerification() {
        SignInActivity activity = toCreateAccount("cai@acme.example");
        submit(activity, "Cai", "Wu", "longpassword1");

        Intent next = waitForStart(activity);
        assertEquals(EmailVerifyActivity.class.getName(), startedClass(next));
        assertEquals("cai@acme.example", next.getStringExtra("email"));
        Map<String, Object> user = standIns.backend.user(standIns.backend.userByEmail("cai@acme.example"));
        assertEquals("Cai", user.get("firstname"));
        assertEquals("Wu", user.get("lastname"));
        assertEquals(false, user.get("emailVerified"));
        assertNotNull(PreferenceUtils.getIdToken(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortPasswordIsRefusedBeforeSigningUp() {
        SignInActivity activity = toCreateAccount("cai@acme.example");
        submit(activity, "Cai", "Wu", "abc12");

        assertEquals("Please use a password with 6 or more characters.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        StandIns.settle(300);
        assertNull(standIns.backend.userByEmail("cai@acme.example"));
    }

    @Test
    public void passwordTheServiceFindsTooWeakShowsTheStrengthError() {
        SignInActivity activity = toCreateAccount("cai@acme.example");
        final String expected = activity.getString(R.string.password_strength_error);
        submit(activity, "Cai", "Wu", "abc123");

        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(shown(activity) instanceof SignInCreatePasswordFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_content_container).getVisibility());
        assertNull(standIns.backend.userByEmail("cai@acme.example"));
    }

    @Test
    public void verifyEmailPollsResendsAndMovesOnOnceVerified() {
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        standIns.backend.user(bob).put("emailVerified", false);
        standIns.signInAs(bob);
        Intent verify = shadowOf(startLauncher()).getNextStartedActivity();
        EmailVerifyActivity activity = launch(EmailVerifyActivity.class, verify).get();
        assertTrue(((TextView) activity.findViewById(R.id.explanation_text)).getText().toString().contains("bob@acme.example"));

        activity.findViewById(R.id.need_help_button).performClick();
        StandIns.waitFor(() -> standIns.backend.verificationEmails().size() == 1);
        assertEquals("bob@acme.example", standIns.backend.verificationEmails().get(0).get("to"));
        waitForToast("Verification email resent");

        standIns.backend.verifyEmail(bob);
        Intent next = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), startedClass(next));
        assertTrue(next.getBooleanExtra("FROM_ONBOARDING_FLAG", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void useAnotherEmailGoesBackToSignIn() {
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        standIns.backend.user(bob).put("emailVerified", false);
        standIns.signInAs(bob);
        Bundle extras = new Bundle();
        extras.putString("email", "bob@acme.example");
        EmailVerifyActivity activity = launch(EmailVerifyActivity.class,
                new Intent(app, EmailVerifyActivity.class).putExtras(extras)).get();

        activity.findViewById(R.id.use_different_email_button).performClick();
        assertEquals(SignInActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
    }
}
