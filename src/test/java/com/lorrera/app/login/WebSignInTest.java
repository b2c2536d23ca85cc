package com.lorrera.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Web/SSO sign-in: an email whose domain has a company connection signs in on the company's page in the
 * browser; the page's callback brings the code back to SignInActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest extends SignInFlow {

    private String dee;

    @Before
    public void companyWithAConnectionAndABrowser() {
        standIns.backend.setConnection("bigco.example", "bigco-sso");
        dee = standIns.backend.addUser("dee@bigco.example", "Dee", "Park", null);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
    }

    /** Enters the email; returns the authorize URL the sign-in SDK opens in the browser. */
    private Uri startCompanySignIn(SignInActivity activity) {
        enterEmail(activity, "dee@bigco.example");
        Intent browser = waitForStart(activity);
        Uri authorize = browser.getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI");
        assertEquals("bigco-sso", authorize.getQueryParameter("connection"));
        assertEquals("dee@bigco.example", authorize.getQueryParameter("login_hint"));
        return authorize;
    }

    /** The company page's redirect, delivered to the activity the system resolves for it (singleTask: a new intent). */
    private void deliverCallback(ActivityController<SignInActivity> controller, Uri location) {
        Intent callback = new Intent(Intent.ACTION_VIEW, location).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(callback, 0);
        assertEquals(SignInActivity.class.getName(), target.activityInfo.name);
        controller.newIntent(callback);
    }

    @Test
    public void signInThroughTheCompanyConnection() {
        ActivityController<SignInActivity> controller = buildSignIn();
        Uri authorize = startCompanySignIn(controller.get());
        Uri location = Uri.parse(standIns.signIn.authorizationRedirect("dee@bigco.example", authorize.toString()));

        deliverCallback(controller, location);
        Intent next = waitForStart(controller.get());
        assertEquals(MainActivity.class.getName(), startedClass(next));
        assertEquals(dee, HelpfulApplication.getCurrentUser(app).getId());
        assertNotNull(PreferenceUtils.getRefreshToken(app));
    }

    @Test
    public void callbackWithAnotherRequestsStateSignsNobodyIn() {
        ActivityController<SignInActivity> controller = buildSignIn();
        Uri authorize = startCompanySignIn(controller.get());
        Uri location = Uri.parse(standIns.signIn.authorizationRedirect("dee@bigco.example", authorize.toString()));

        deliverCallback(controller, location.buildUpon().clearQuery()
                .appendQueryParameter("code", location.getQueryParameter("code"))
                .appendQueryParameter("state", "forged-state").build());
        StandIns.waitFor(() -> controller.get().findViewById(R.id.sign_in_content_container).getVisibility() == View.VISIBLE);
        StandIns.settle(300);
        assertNull(PreferenceUtils.getIdToken(app));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
