/*
 * Stores the app's settings in the default SharedPreferences: auth tokens, base URL, ftux flags,
 * playback settings, alarm and visibility flags, and the signed-in user serialized to JSON with
 * Gson. The current user id is also held in the static field currentUserId. saveCurrentUser sets
 * it, clearAllPreferences nulls it, and getCurrentUserId refills it from storage when it is blank.
 * Some writes use commit, which writes to disk before returning, and others use apply, which
 * writes in the background. clearPreferencesExceptFirstTimeAndBaseUrl reads the Google first-login
 * set and the base URL before wiping everything, then writes them back.
 */
package com.lorrera.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrera.app.Logger;
import com.lorrera.app.constants.AppConstants;
import com.lorrera.app.models.User;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {
    /**
     * In-memory copy of the current user id, shared by every caller in the process. It is null
     * until a user is saved or loaded.
     */
    private static @Nullable
    String currentUserId;

    /**
     * One key shared by the setter and the getter for weekly alarms.
     */
    private static final String weeklyAlarmsFlagKey = "HAS_WEEKLY_NOTIFICATIONS_ALARMS";

    /**
     * A single Gson instance serializes and parses the user JSON, so both directions use the same
     * settings.
     */
    private static final Gson gson = new GsonBuilder().create();

    @SuppressLint("ApplySharedPref")
    public static void setIdToken(Context context, String idToken) {
        Logger.info("setIdToken");
        // commit is synchronous, so the token is stored before this method returns; the lint
        // warning against that is suppressed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("id_token", idToken).commit();
    }

    public static String getIdToken(Context context) {
        // Returns null when no token has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("id_token", null);
    }

    public static void setConnectorOverlay(Context context, boolean isOverlay) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("CONNECTOR_OVERLAY", isOverlay).apply();
    }

    public static boolean isConnectorOverlay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONNECTOR_OVERLAY", false);
    }

    public static void setShowPhotoModal(Context context, boolean isShowPhotoModal) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_PHOTO_MODAL", isShowPhotoModal).apply();
    }

    public static boolean shouldShowPhotoModal(Context context) {
        // Defaults to true, so the modal is shown until setShowPhotoModal(false) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_PHOTO_MODAL", true);
    }

    public static boolean shouldShowPeopleFtux(Context context) {
        // Defaults to true until markPeopleFtuxShown stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_PEOPLE_FTUX", true);
    }

    public static void markPeopleFtuxShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_PEOPLE_FTUX", false).apply();
    }

    public static boolean shouldShowHomeFtux(Context context) {
        // Unlike the people flag, this one defaults to false and becomes true only through
        // enableHomeFtux.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_HOME_FTUX", false);
    }

    public static void markRecordFtuxShown(Context context, String key) {
        // Each key gets its own flag: key "Intro" stores "DID_SHOW_RECORD_FTUXIntro".
        String preferenceKey = "DID_SHOW_RECORD_FTUX" + key;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(preferenceKey, true).apply();
    }

    public static boolean shouldShowRecordFtux(Context context, String key) {
        String preferenceKey = "DID_SHOW_RECORD_FTUX" + key;
        // The stored value is negated, so this is true until markRecordFtuxShown is called with
        // the same key.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferenceKey, false);
    }

    public static void enableHomeFtux(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_HOME_FTUX", true).apply();
    }

    public static void disableHomeFtux(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_HOME_FTUX", false).apply();
    }

    public static void setRefreshToken(@NonNull Context context, @Nullable String refreshToken) {
        Logger.info("setRefreshToken");
        // Uses apply, unlike setIdToken, so the write happens in the background. Passing null
        // removes the stored token.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("refresh_token", refreshToken).apply();
    }

    @Nullable
    public static String getRefreshToken(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("refresh_token", null);
    }

    public static void saveFirstTimeLoginWithGoogle(Context context, Set<String> emails) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("first_time_login_with_google", emails).apply();
    }

    public static Set<String> getFirstTimeLoginWithGoogle(Context context) {
        // Gives an empty HashSet when nothing is stored. SharedPreferences forbids changing a
        // returned set, so copy it before editing.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("first_time_login_with_google", new HashSet<>());
    }

    /**
     * Only ever stores true; nothing here resets a single flag except clearing all preferences.
     */
    public static void setFlag(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }

    public static Boolean getFlag(Context context, String key) {
        // While AppConstants.debugFlag is set, every flag reads as false whatever is stored.
        if (AppConstants.debugFlag) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void clearPreferencesExceptFirstTimeAndBaseUrl(Context context) {
        Logger.info("clearSharedPreferencesExceptFirstTimeAndBaseUrl");
        // Both values must be read before the clear below, because the clear removes them.
        Set<String> firstTime = getFirstTimeLoginWithGoogle(context);
        String baseUrl = getBaseUrl(context);

        // This also resets the cached user id and the Urban Airship named user.
        clearAllPreferences(context);

        Logger.info("Restoring endpoint and first time with google");
        saveFirstTimeLoginWithGoogle(context, firstTime);
        // If no URL had been stored, getBaseUrl returned its default, so that default is now
        // written explicitly.
        setBaseUrl(context, baseUrl);
    }

    @SuppressLint("ApplySharedPref")
    public static void clearAllPreferences(Context context) {
        Logger.info("Clearing all of shared prefs");
        // Reset so that getCurrentUserId cannot return the previous user's id from memory.
        PreferenceUtils.currentUserId = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // Detaches the push named user by giving it a null id.
        setUrbanAirshipUser((String) null);
    }

    public static void setUrbanAirshipUser(@Nullable String userId) {
        Logger.info("Set UrbanAirShip user to: {}", userId);
        // Sets the id on the shared Urban Airship instance; a null id removes the named-user
        // association.
        UAirship.shared().getNamedUser().setId(userId);
    }

    public static String getBaseUrl(Context context) {
        // Falls back to the built-in endpoint when no URL has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("retrofit_endpoint_baseurl", "https://api.backend.example");
    }

    @SuppressLint("ApplySharedPref")
    public static void setBaseUrl(Context context, String baseUrl) {
        // Written with commit so the new endpoint is stored before the method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("retrofit_endpoint_baseurl", baseUrl).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void saveCurrentUser(@NonNull Context context, @NonNull User user) {
        // The cache is set first so that getCurrentUserId sees the new id right away. The id and
        // the full JSON then go in one commit.
        PreferenceUtils.currentUserId = user.getId();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("CURRENT_USER_ID", user.getId())
                .putString("USER_JSON", gson.toJson(user))
                .commit();
    }

    public static @NonNull
    String getCurrentUserId(@NonNull Context context) {
        // A null or blank cache triggers a reload from storage.
        if (StringUtils.isNullOrBlank(PreferenceUtils.currentUserId)) {
            // Stored default is "", which keeps the cache blank and leads to the JSON fallback
            // below.
            PreferenceUtils.currentUserId =  PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_USER_ID", "");

            if (StringUtils.isNullOrBlank(PreferenceUtils.currentUserId)) { // Fall back to the id of the user saved as JSON
                User savedUser = PreferenceUtils.getSavedUser(context);
                if (savedUser != null && StringUtils.isNotBlank(savedUser.getId())) {
                    PreferenceUtils.currentUserId = savedUser.getId();
                }
            }
        }

        // Can return "". Because "" is blank, the next call looks up storage again instead of
        // trusting the cache.
        return PreferenceUtils.currentUserId;
    }

    public static @Nullable
    User getSavedUser(@NonNull Context context) {
        String userJson = PreferenceManager.getDefaultSharedPreferences(context).getString("USER_JSON", null);
        // Returns null when no user JSON has been stored.
        return userJson != null ? gson.fromJson(userJson, User.class) : null;
    }

    public static void clearSyncedSources(Context context) {
        // Removes only this key and leaves the other preferences in place.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("SYNCED_SOURCES").apply();
    }

    public static void setPlayRate(Context context, float playRate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("PLAY_RATE", playRate).apply();
    }

    public static float getPlayRate(Context context) {
        // Defaults to 1.0f when no rate has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("PLAY_RATE", 1.0f);
    }

    public static void setFastMode(Context context, boolean isFastMode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FAST_MODE", isFastMode).apply();
    }

    public static boolean isFastMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FAST_MODE", false);
    }

    public static void setHasWeeklyNotificationsAlarms(Context context, boolean areWeeklyNotificationsScheduled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(weeklyAlarmsFlagKey, areWeeklyNotificationsScheduled).apply();
    }

    public static boolean hasWeeklyNotificationsAlarms(Context context) {
        // Defaults to false, so alarms count as unscheduled until the setter stores true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(weeklyAlarmsFlagKey, false);
    }

    public static boolean isInvitePeopleBarVisible(Context context) {
        // Defaults to true until setInvitePeopleBarVisible(false) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("INVITE_PEOPLE_BAR_VISIBLE", true);
    }

    public static void setInvitePeopleBarVisible(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("INVITE_PEOPLE_BAR_VISIBLE", show).apply();
    }
}
