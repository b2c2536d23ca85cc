/*
 * Turns messaging, onboarding and referral actions into analytics events and passes them to
 * MixpanelManager; sendMedia and sendInvite also log a named event to the Facebook
 * AppEventsLogger. Callers supply a Context plus a Message, a SendMessageRequest or raw ids. The
 * private helpers derive the media kind, the conversation type (from the BucketTable bucket of the
 * message thread), the source context (chatbot sender, saved message or private message) and a
 * recipient label from employees looked up through HelpfulApplication. No state is kept between
 * calls: each public method builds its events and logs them at once.
 */
package com.lorrera.app.utils;

import static com.lorrera.app.analytics.MessagingEvent.Action.LIKE_MEDIA;
import static com.lorrera.app.analytics.MessagingEvent.Action.SAVE_MEDIA;
import static com.lorrera.app.analytics.MessagingEvent.Action.SEND_FAILED;
import static com.lorrera.app.analytics.MessagingEvent.Action.SEND_MEDIA;
import static com.lorrera.app.analytics.MessagingEvent.Action.SEND_RETRY;
import static com.lorrera.app.analytics.MessagingEvent.Action.SHARE_MEDIA;
import static com.lorrera.app.analytics.MessagingEvent.Action.VIEW_MEDIA;
import static com.lorrera.app.analytics.MessagingEvent.GroupType.MANY_TO_MANY;
import static com.lorrera.app.analytics.MessagingEvent.GroupType.ONE_TO_MANY;
import static com.lorrera.app.analytics.MessagingEvent.GroupType.ONE_TO_ONE;
import static com.lorrera.app.analytics.MessagingEvent.MediaType.PICTURE;
import static com.lorrera.app.analytics.MessagingEvent.MediaType.VIDEO;
import static com.lorrera.app.analytics.MessagingEvent.MessageContext.ONBOARDING;
import static com.lorrera.app.analytics.MessagingEvent.MessageContext.PRIVATE_MESSAGE;
import static com.lorrera.app.analytics.MessagingEvent.MessageContext.SAVES;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.appevents.AppEventsLogger;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.analytics.MessagingEvent.GroupType;
import com.lorrera.app.analytics.MessagingEvent.MediaType;
import com.lorrera.app.analytics.MessagingEvent.MessageContext;
import com.lorrera.app.analytics.MixpanelManager;
import com.lorrera.app.analytics.OnboardingEvent;
import com.lorrera.app.analytics.ReferralEvent;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.saves.SavesRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class Analytics {

    /**
     * Chooses Mixpanel events by precedence: the share sheet first, then group ids, then contact
     * ids from the recipient spec. If the context is not the share sheet and the spec is null, or
     * the spec has no groups and no receivers, only the Facebook event is logged. For example,
     * receivers [chatbot, alice] give two SEND_MEDIA events, one ONBOARDING and one with the
     * caller's context, while [chatbot] alone gives a single ONBOARDING event.
     */
    public static void sendMedia(final @NonNull Context context,
                                 final @NonNull String mediaId,
                                 final @NonNull MediaType mediaType,
                                 final @NonNull MessageContext messageContext,
                                 final @Nullable MediaRecipientSpec mediaRecipientSpec,
                                 final @Nullable List<String> groupIds,
                                 final boolean copyLink,
                                 final boolean textLink,
                                 final boolean hasStickers) {
        // Logged before any branching, so it fires on every call, including calls that produce no
        // Mixpanel event.
        AppEventsLogger.newLogger(context).logEvent("Send Media");
        
        final MixpanelManager mixpanelManager = MixpanelManager.getInstance(context);
        // The share sheet path ignores the recipient spec and groupIds and always reports
        // ONE_TO_ONE.
        if (messageContext == MessageContext.SHARE_SHEET) {
            String source = "Share sheet";
            // copyLink is tested first, so when both flags are true the source is "Copy link".
            if (copyLink) {
                source = "Copy link";
            } else if (textLink) {
                source = "Text link";
            }

            MessagingEvent event =
                    new MessagingEvent(SEND_MEDIA, mediaId, mediaType, ONE_TO_ONE, messageContext, source, hasStickers);
            mixpanelManager.logEvent(event);
        } else if (mediaRecipientSpec != null) {
            final List<String> receivers = mediaRecipientSpec.getContactIds();

            // Groups take precedence over individual contacts, and only the first group id becomes
            // the label; any further ids are not reported.
            if (groupIds != null && !groupIds.isEmpty()) {
                String label = groupIds.get(0);
                MessagingEvent event =
                        new MessagingEvent(SEND_MEDIA, mediaId, mediaType, MANY_TO_MANY, messageContext, label, hasStickers);
                mixpanelManager.logEvent(event);
            } else {
                if (receivers != null && !receivers.isEmpty()) {
                    boolean receiverHasChatbot = false;
                    // The loop does not stop at the first match, so every receiver is looked up;
                    // ids with no known employee are skipped, and the email match ignores case.
                    for (final String receiverId : receivers) {
                        final Employee receiver = HelpfulApplication.getEmployee(receiverId);
                        if (receiver != null && "chatbot@app.example".equalsIgnoreCase(receiver.getEmail())) {
                            receiverHasChatbot = true;
                        }
                    }
                    final MessagingEvent.GroupType groupType = GroupType.groupTypeOf(mediaRecipientSpec);
                    final String recipientLabel = buildRecipientLabel(context, receivers);

                    /* Media sent to the chatbot is also logged as onboarding */
                    if (receiverHasChatbot) {

                        // With the chatbot as the only receiver, the send counts purely as
                        // onboarding, so the caller's context is not logged.
                        if (receivers.size() == 1) {

                            MessagingEvent event =
                                    new MessagingEvent(SEND_MEDIA, mediaId, mediaType, groupType, MessageContext.ONBOARDING, recipientLabel, hasStickers);
                            mixpanelManager.logEvent(event);

                        } else if (receivers.size() > 1){

                            // With the chatbot among several receivers, the same send is logged
                            // twice: once as onboarding and once under the caller's context.
                            final MessagingEvent event1 =
                                    new MessagingEvent(SEND_MEDIA, mediaId, mediaType, groupType, MessageContext.ONBOARDING, recipientLabel, hasStickers);
                            mixpanelManager.logEvent(event1);

                            final MessagingEvent event2 =
                                    new MessagingEvent(SEND_MEDIA, mediaId, mediaType, groupType, messageContext, recipientLabel, hasStickers);
                            mixpanelManager.logEvent(event2);
                        }

                    } else {
                        // Both branches build the same event, and the size check at the top of
                        // this block guarantees at least one receiver, so exactly one event is
                        // logged here.
                        if (receivers.size() == 1) {

                            MessagingEvent event =
                                    new MessagingEvent(SEND_MEDIA, mediaId, mediaType, groupType, messageContext, recipientLabel, hasStickers);
                            mixpanelManager.logEvent(event);

                        } else if (receivers.size() > 1) {

                            MessagingEvent event =
                                    new MessagingEvent(SEND_MEDIA, mediaId, mediaType, groupType, messageContext, recipientLabel, hasStickers);
                            mixpanelManager.logEvent(event);
                        }
                    }
                }
            }

        }
    }

    /**
     * A null message logs nothing. The label is the owner's raw contact id rather than an email or
     * phone, and no message context is attached.
     */
    public static void saveMedia(final Context context, final Message message) {
        if (message != null) {
            final MediaType mediaType = message.isImage() ? PICTURE : VIDEO;
            final GroupType groupType = getConversationType(context, message);
            final MessagingEvent event =
                    new MessagingEvent(SAVE_MEDIA, message.getId(), mediaType, groupType, null,
                            message.getOwnerContactId(), false);
            MixpanelManager.getInstance(context.getApplicationContext()).logEvent(event);
        }
    }

    /**
     * The label is null, and the source context comes from getMediaSource, so a saved or chatbot
     * message is reported as SAVES or ONBOARDING.
     */
    public static void shareMedia(final Context context, final Message message) {
        if (message != null) {
            final MessageContext messageContext = getMediaSource(message);
            final GroupType groupType = getConversationType(context, message);
            final MediaType mediaType = getMediaKind(message);
            final MessagingEvent event =
                    new MessagingEvent(SHARE_MEDIA, message.getId(), mediaType, groupType, messageContext, null, false);
            MixpanelManager.getInstance(context.getApplicationContext()).logEvent(event);
        }
    }

    public static void retrySend(final @NonNull Context context,
                                 final @NonNull MessageContext messageContext,
                                 final @NonNull SendMessageRequest request) {
        // Any file type other than VIDEO is reported as PICTURE.
        final MediaType mediaType = request.fileType() == SendMessageRequest.FileType.VIDEO ? VIDEO : PICTURE;
        final List<String> groupIds = request.groupIds();
        final List<String> recipientIds = request.recipientIds();
        // A non-null stickerPaths value counts as having stickers, whatever it contains.
        final boolean hasStickers = request.stickerPaths() != null;
        // Groups take precedence, as in sendMedia; if both the group and recipient lists are null
        // or empty, nothing is logged.
        if (groupIds != null && !groupIds.isEmpty()) {
            final String selectedGroupId = groupIds.get(0);
            final MixpanelManager mixpanelManager =
                    MixpanelManager.getInstance(context.getApplicationContext());
            final MessagingEvent event =
                    new MessagingEvent(SEND_RETRY, request.id(), mediaType, MANY_TO_MANY,
                            messageContext, selectedGroupId, hasStickers);
            mixpanelManager.logEvent(event);

        } else if (recipientIds != null && !recipientIds.isEmpty()) {
            // The group type comes from the recipient count here (2 or more gives ONE_TO_MANY),
            // not from GroupType.groupTypeOf as in sendMedia.
            final GroupType groupType = recipientIds.size() > 1 ? ONE_TO_MANY : ONE_TO_ONE;
            final String recipientLabel = buildRecipientLabel(context, recipientIds);
            final MixpanelManager mixpanelManager =
                    MixpanelManager.getInstance(context.getApplicationContext());
            final MessagingEvent event =
                    new MessagingEvent(SEND_RETRY, request.id(), mediaType, groupType,
                            messageContext, recipientLabel, hasStickers);
            mixpanelManager.logEvent(event);
        }
    }

    /**
     * Builds a free-form property map instead of the positional MessagingEvent fields. The network
     * and foreground state are sampled at call time, so they describe the moment of reporting, not
     * the moment of failure.
     */
    public static void reportSendFailure(final @NonNull Context context,
                                         final @NonNull String messageId,
                                         final @NonNull String mediaType,
                                         final List<String> recipientIds,
                                         final List<String> groupIds,
                                         final @NonNull String status,
                                         final @NonNull DateTime createdAt) {
        final boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);
        final HashMap<String, Object> say = new HashMap<>();
        say.put("mediaId", messageId);
        say.put("mediaType", mediaType);
        say.put("networkConnected", isNetworkConnected);
        // A null list leaves the key out of the map, while a non-null list, even an empty one,
        // adds the key with its comma-joined value.
        if (recipientIds != null) {
            say.put("recipientIds", StringUtils.joinWithSeparator(recipientIds, ","));
        }
        if (groupIds != null) {
            say.put("groupIds", StringUtils.joinWithSeparator(groupIds, ","));
        }
        say.put("sendStatus", status);
        // Stored as epoch milliseconds so the value is a plain number.
        say.put("createdAt", createdAt.getMillis());
        say.put("appForegrounded", HelpfulApplication.isAppInForeground(context));
        final MessagingEvent event = new MessagingEvent(SEND_FAILED, say);
        MixpanelManager.getInstance(context).logEvent(event);
    }

    public static void trackOnboardingStep(final @NonNull Context context,
                                       final @NonNull OnboardingEvent.OnboardingStep onboardingStep,
                                       final @Nullable OnboardingEvent.PhotoType photoType,
                                       final @Nullable Boolean permission) {
        final OnboardingEvent event =
                new OnboardingEvent(onboardingStep, photoType, permission);
        MixpanelManager.getInstance(context.getApplicationContext()).logEvent(event);
    }

    /**
     * The referrer is the current user id read from preferences. Two referral events carrying the
     * same invitee and referrer are logged, one SEND_INVITE and one RECEIVED_INVITE, followed by a
     * Facebook "Send Invite" event.
     */
    public static void sendInvite(final @NonNull Context context, final @NonNull String invitee){
        String referrer = PreferenceUtils.getCurrentUserId(context);
        MixpanelManager mixpanelManager = MixpanelManager.getInstance(context);
        ReferralEvent sendInviteEvent = new ReferralEvent(ReferralEvent.ReferralAction.SEND_INVITE, invitee, referrer);
        mixpanelManager.logEvent(sendInviteEvent);
        ReferralEvent receiveInviteEvent = new ReferralEvent(ReferralEvent.ReferralAction.RECEIVED_INVITE, invitee, referrer);
        mixpanelManager.logEvent(receiveInviteEvent);
        AppEventsLogger.newLogger(context).logEvent("Send Invite");
    }

    /** Logs that the media of a message was viewed. */
    public static void viewMedia(final @NonNull Context context, final @NonNull Message message) {
        // Each helper performs its own lookup: a BucketTable read for the conversation type and an
        // employee lookup in both getMediaSource and getSenderDisplayName.
        MixpanelManager.getInstance(context).logEvent(
                new MessagingEvent(
                        VIEW_MEDIA,
                        message.getId(),
                        getMediaKind(message),
                        getConversationType(context, message),
                        getMediaSource(message),
                        getSenderDisplayName(message),
                        false
                )
        );
    }

    /**
     * Identical to viewMedia except for the LIKE_MEDIA action.
     */
    public static void likeMedia(final @NonNull Context context, final @NonNull Message message) {
        MixpanelManager.getInstance(context).logEvent(
                new MessagingEvent(
                        LIKE_MEDIA,
                        message.getId(),
                        getMediaKind(message),
                        getConversationType(context, message),
                        getMediaSource(message),
                        getSenderDisplayName(message),
                        false
                )
        );
    }

    /**
     * Anything that is not an image is treated as video.
     */
    private static @NonNull MediaType getMediaKind(final @NonNull Message message) {
        return message.isImage() ? PICTURE : VIDEO;
    }

    /**
     * A missing bucket falls back to ONE_TO_ONE, and this helper never returns ONE_TO_MANY.
     */
    private static @NonNull GroupType getConversationType(final @NonNull Context context, final @NonNull Message message) {
        final Bucket bucket = BucketTable.getInstance(context).getBucket(message.getThreadId());

        final boolean conversationIsGroup = bucket != null && bucket.isGroup();

        return conversationIsGroup ? MANY_TO_MANY : ONE_TO_ONE;
    }

    /**
     * Precedence is chatbot sender, then saved, then private message. The email comparison here is
     * case-sensitive, unlike the chatbot check in sendMedia.
     */
    private static @NonNull MessageContext getMediaSource(final @NonNull Message message) {
        final Employee sender = HelpfulApplication.getEmployee(message.getOwnerContactId());

        return sender != null && "chatbot@app.example".equals(sender.getEmail()) ?
                ONBOARDING : SavesRegistry.isSaved(message.getId()) ? SAVES : PRIVATE_MESSAGE;
    }

    /**
     * The sender may be null when the contact id is not known; it is passed to
     * ContactUtils.getEmailOrPhone as is.
     */
    private static @NonNull String getSenderDisplayName(final @NonNull Message message) {
        final Employee sender = HelpfulApplication.getEmployee(message.getOwnerContactId());

        return ContactUtils.getEmailOrPhone(sender);
    }

    /**
     * Only the first recipient other than the current user decides the result: its email if not
     * blank, else its phone, else an empty string. For example, [me, alice(email a@x), bob] gives
     * "a@x"; [me, carol(no email, phone 555)] gives "555"; [unknown, alice] gives "". A list made
     * up only of the current user also gives "".
     */
    private static String buildRecipientLabel(final Context context,
                                              final List<String> recipientIds) {
        final String currentUserId = PreferenceUtils.getCurrentUserId(context);
        String toOrThroughLabel = "";
        if (recipientIds != null && recipientIds.size() > 0) {
            String firstRecipient = "";
            final List<String> recipientEmailOrPhone = new ArrayList<>();
            for (final String recipient: recipientIds) {
                // A null current user id never equals a recipient, so nobody is skipped in that
                // case.
                if (recipient.equals(currentUserId)) {
                    // don't add yourself to the label
                    continue;
                }
                final Employee recipientEmployee = HelpfulApplication.getEmployee(recipient);
                if (recipientEmployee != null) {
                    if (StringUtils.isNotBlank(recipientEmployee.getEmail())) {
                        firstRecipient = recipientEmployee.getEmail();
                        recipientEmailOrPhone.add(firstRecipient);
                        // Stops at the first usable contact, so the list never holds more than one
                        // entry.
                        break;
                    } else if (StringUtils.isNotBlank(recipientEmployee.getPhone())) {
                        firstRecipient = recipientEmployee.getPhone();
                        recipientEmailOrPhone.add(firstRecipient);
                        break;
                    }
                }
                // unknown recipient or one without email or phone: empty label
                return "";
            }
            // Because the list holds at most one entry, the label ends up as that single email or
            // phone, or stays empty.
            for (int i = 0; i < recipientEmailOrPhone.size(); i++) {
                if (i == 0) {
                    toOrThroughLabel = recipientEmailOrPhone.get(i);
                } else if (i > 0) {
                    toOrThroughLabel = ", " + recipientEmailOrPhone.get(i);
                }
            }
        }
        return toOrThroughLabel;
    }
}
