package com.lorrera.app.analytics;

import com.lorrera.app.models.MediaRecipientSpec;

import java.util.HashMap;

/**
 * Something done with a message (sent, saved, shared, viewed, ...), named after its action.
 */
public class MessagingEvent extends MixpanelEvent {

    public enum Action {
        SEND_MEDIA,
        SAVE_MEDIA,
        SHARE_MEDIA,
        SEND_RETRY,
        SEND_FAILED,
        VIEW_MEDIA,
        LIKE_MEDIA
    }

    public enum MediaType {
        PICTURE,
        VIDEO
    }

    public enum GroupType {
        ONE_TO_ONE,
        ONE_TO_MANY,
        MANY_TO_MANY;

        /**
         * Any group makes it MANY_TO_MANY; otherwise more than one contact makes it ONE_TO_MANY.
         */
        public static GroupType groupTypeOf(MediaRecipientSpec spec) {
            if (!spec.getGroupIds().isEmpty()) {
                return MANY_TO_MANY;
            }
            return spec.getContactIds().size() > 1 ? ONE_TO_MANY : ONE_TO_ONE;
        }
    }

    public enum MessageContext {
        SHARE_SHEET,
        ONBOARDING,
        PRIVATE_MESSAGE,
        SAVES
    }

    /**
     * messageContext and label may be null.
     */
    public MessagingEvent(Action action, String mediaId, MediaType mediaType, GroupType groupType,
                          MessageContext messageContext, String label, boolean hasStickers) {
        super(action);
        properties.put("mediaId", mediaId);
        properties.put("mediaType", nameOf(mediaType));
        properties.put("groupType", nameOf(groupType));
        properties.put("messageContext", nameOf(messageContext));
        properties.put("label", label);
        properties.put("hasStickers", hasStickers);
    }

    /**
     * Sends the given properties as they are.
     */
    public MessagingEvent(Action action, HashMap<String, Object> properties) {
        super(action);
        this.properties.putAll(properties);
    }
}
