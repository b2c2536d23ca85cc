/*
 * Runs the Slack sign-in round trip and returns the temporary code to the caller. The first
 * onResume opens the authorization page outside the app. The redirect comes back as a deep link
 * through onNewIntent or the launch intent. handleDeeplink extracts the code and finishes with
 * RESULT_OK, and a later resume without a usable link finishes with the default canceled result.
 */
package com.lorrera.app.slack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrera.app.Logger;

// Activity that will guide a user through Slack sign in process and notify result back

public class SlackAuthActivity extends Activity {

    public final static String EXTRA_TEMP_TOKEN = "slack_temp_token";

    private boolean firstResume = true;

    public static void startForResult(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity, SlackAuthActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has already sent the user to the browser, so it must not start
        // sign-in a second time.
        if (savedInstanceState != null) firstResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            SlackAuthManager.getInstance().startAuth(this);
        } else {
            // onNewIntent does not replace getIntent(), so this still checks the launch intent;
            // returning without a usable link ends sign-in.
            if (!handleDeeplink(getIntent())) finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeeplink(intent);
    }

    private boolean handleDeeplink(Intent intent){
        if (intent.getData() != null) {
            String deepLink = intent.getData().toString();
            String[] parts = deepLink.split("/");

            // the query carries the OAuth code, so it is left out of the log
            Logger.info("Deeplink received: "+intent.getData().buildUpon().clearQuery().build());

            if (parts.length >= 5 && parts[3].equals("slack")) {
                String code = SlackAuthManager.extractCode(parts[4]);
                if (code != null){
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_TEMP_TOKEN, code);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return true;
                }
            }
        }

        return false;
    }
}
