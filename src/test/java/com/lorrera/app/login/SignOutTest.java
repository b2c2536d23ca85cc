package com.lorrera.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign out from the main page's drawer: the session and its local threads are gone and the app starts again
 * on sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends SignInFlow {

    @Test
    public void signOutFromTheDrawerEndsTheSessionAndShowsSignIn() {
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Ray", "password1");
        standIns.backend.postMessage(bob, "text/plain", "hi", Collections.singletonList(ann), null);
        SignInActivity signIn = startSignIn();
        signInWithPassword(signIn, "ann@acme.example", "password1");
        MainActivity main = launch(MainActivity.class, waitForStart(signIn)).get();
        StandIns.settle(500);
        assertEquals(1, BucketTable.getInstance(app).getBuckets().size());

        main.findViewById(R.id.drawer_sign_out).performClick();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(BootstrapActivity.class.getName(), startedClass(restart));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertNull(PreferenceUtils.getIdToken(app));
        assertNull(PreferenceUtils.getRefreshToken(app));
        assertNull(HelpfulApplication.getCurrentUser(app));
        assertEquals(standIns.backend.url(), PreferenceUtils.getBaseUrl(app));
        // the next person to sign in starts from the server's threads, not this session's
        assertTrue(BucketTable.getInstance(app).getBuckets().isEmpty());

        Intent next = shadowOf(launch(BootstrapActivity.class, restart).get()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), startedClass(next));
    }
}
