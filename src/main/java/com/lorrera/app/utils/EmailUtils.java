package com.lorrera.app.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks on email addresses.
 */
public class EmailUtils {

    /**
     * Domains of free personal mailboxes, which never belong to a company.
     */
    private static final Set<String> PERSONAL_EMAIL_DOMAINS = new HashSet<>(Arrays.asList(
            "gmail.com", "googlemail.com", "yahoo.com", "ymail.com", "hotmail.com", "outlook.com",
            "live.com", "msn.com", "aol.com", "icloud.com", "me.com", "mac.com", "mail.com",
            "gmx.com", "gmx.net", "gmx.de", "web.de", "yandex.com", "yandex.ru", "mail.ru",
            "protonmail.com", "proton.me", "zoho.com", "comcast.net", "verizon.net", "att.net"));

    /**
     * True when the address is at a personal mailbox provider, so the user should be asked
     * whether they have a work email to use instead.
     */
    public static boolean shouldPromptForWorkEmail(String email) {
        if (!StringUtils.isEmail(email)) {
            return false;
        }
        String domain = email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase(Locale.US);
        return PERSONAL_EMAIL_DOMAINS.contains(domain);
    }
}
