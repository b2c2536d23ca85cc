/*
 * Hosts the invite layout and is started for a result through start. The back button and the
 * system back key both close it. One activity result is handled: a successful one passes the
 * returned temporary Slack token to SlackAuthManager, and any other outcome hides the loading
 * overlay.
 */
package com.lorrera.app.invite;

import android.app.Activity;
import android.content.Intent;

import butterknife.OnClick;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.slack.SlackAuthManager;

public class InviteActivity extends BaseActivity {

    public static void start(int requestCode, Activity activity) {
        activity.startActivityForResult(new Intent(activity, InviteActivity.class),
                requestCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.invite_activity_layout;
    }

    @Override
    @OnClick(R.id.back_button)
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code go only to the superclass.
        if (requestCode == 420) {
            if (Activity.RESULT_OK == resultCode) {
                Logger.info("Received slack token!");

                String token = data.getStringExtra("slack_temp_token");
                SlackAuthManager.getInstance().requestToken(this, token);
            } else {
                hideLoadingOverlay();
            }
        }
    }
}
