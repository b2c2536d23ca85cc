package com.lorrera.app.analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An analytics event as MixpanelManager hands it to Mixpanel: a name and its properties. Enum
 * values go into the properties by name, since Mixpanel's JSON drops other objects.
 */
public abstract class MixpanelEvent {
    private final String name;
    protected final Map<String, Object> properties;

    /**
     * The event is named after the constant: SEND_MEDIA becomes "Send Media".
     */
    protected MixpanelEvent(Enum<?> name) {
        this.name = titleOf(name);
        this.properties = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * A null constant gives null.
     */
    protected static String nameOf(Enum<?> value) {
        return value == null ? null : value.name();
    }

    private static String titleOf(Enum<?> value) {
        final StringBuilder title = new StringBuilder();
        for (String word : value.name().split("_")) {
            if (title.length() > 0) {
                title.append(' ');
            }
            title.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return title.toString();
    }
}
