/*
 * Opens an SMS app through ACTION_SENDTO with an smsto: URI listing the recipients and, when
 * given, a prefilled body.
 */
package com.lorrera.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.List;

public class SmsUtils {

    public static void sendSmsIntent(Activity activity, @Nullable String message, List<String> recipients) {
        // Recipients are joined with ";": ["555", "777"] gives "smsto:555;777", and a null list
        // gives "smsto:".
        String uri = "smsto:" + StringUtils.joinWithSeparator(recipients, ";");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        if (StringUtils.isNotBlank(message)) {
            smsIntent.putExtra("sms_body", message);
        }
        activity.startActivity(smsIntent);
    }

}
