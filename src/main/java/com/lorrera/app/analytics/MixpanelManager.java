package com.lorrera.app.analytics;

import android.content.Context;

import com.lorrera.app.models.User;
import com.lorrera.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import okhttp3.HttpUrl;

/**
 * The app's one way into Mixpanel: identifies the signed-in user and tracks analytics events.
 */
public class MixpanelManager {

    private static final String MIXPANEL_TOKEN = "lorrera-app-mixpanel-token";

    private static MixpanelManager instance;

    private final MixpanelAPI mixpanel;
    private final String baseUrlSetting;

    /**
     * Mixpanel's endpoints are those of the app's backend (its base url setting) as read now, so
     * analytics go where the app's own requests go.
     */
    private MixpanelManager(Context context) {
        final MPConfig config = MPConfig.getInstance(context);
        baseUrlSetting = PreferenceUtils.getBaseUrl(context);
        final HttpUrl baseUrl = HttpUrl.parse(baseUrlSetting);
        config.setEventsEndpoint(baseUrl.resolve("track?ip=1").toString());
        config.setPeopleEndpoint(baseUrl.resolve("engage?ip=1").toString());
        config.setGroupsEndpoint(baseUrl.resolve("groups?ip=1").toString());
        config.setDecideEndpoint(baseUrl.resolve("decide").toString());
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    /**
     * The first call makes the instance, with the application context of the given one; it is made
     * again when the base url setting has changed (the endpoint switch restarts the app in-process).
     */
    public static synchronized MixpanelManager getInstance(Context context) {
        if (instance == null || !instance.baseUrlSetting.equals(PreferenceUtils.getBaseUrl(context))) {
            instance = new MixpanelManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Events and people updates from now on are attributed to this user's id.
     */
    public void identifyUser(User user) {
        mixpanel.identify(user.getId());
        mixpanel.getPeople().identify(user.getId());
    }

    public void logEvent(MixpanelEvent event) {
        mixpanel.trackMap(event.getName(), event.getProperties());
    }
}
