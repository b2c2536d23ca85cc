/*
 * Wraps one stored message row and derives typed views from its raw string columns. FACTORY turns
 * each database row into a MessageImpl through the creator callback, while builder() and
 * toBuilder() let code make or copy values directly. The JSON columns (extras, reactions,
 * mentions, link) are parsed with the application's Moshi adapters on every call, with nothing
 * cached, and a parse failure is logged and turned into null or an empty list rather than thrown.
 * Type checks read the MIME type string, and the two count columns are also used as width and
 * height.
 */
package com.lorrera.app.bucket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.models.Link;
import com.lorrera.app.models.Mention;
import com.lorrera.app.models.Reaction;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.utils.StringUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.sqldelight.RowMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Message represents a single message within a message thread.
 */
public abstract class Message implements MessageModel {
    private static final DateTimeAdapter DEFAULTS = new DateTimeAdapter();
    /**
     * Builds each Message from a query row by passing every column to MessageImpl in the same
     * order; the one DateTimeAdapter instance is given for all three adapter slots.
     */
    public static final MessageModel.MessageQueries<Message> FACTORY = new MessageQueries<>(new MessageCreator() {
        @Override
        public Message create(@NonNull String groupId, @NonNull String id, @NonNull DateTime createDate, @NonNull String tags,
                              @NonNull String seenByIds, @NonNull String mimeType, @NonNull String shareUrl, @NonNull String thumbnailUrl,
                              @NonNull String url, @NonNull String publicMediaUrl, @NonNull String transcriptId, @NonNull String transcriptText,
                              @NonNull String text, boolean locallyViewed, long seenCount, long anonymousSeenCount, boolean watched,
                              @NonNull String extras, @NonNull DateTime messageCreateDate, float transcriptConfidence,
                              @NonNull String transcriptUrl, @NonNull String highlightTagsId, @NonNull DateTime cachedDate,
                              @NonNull String downloadGroupId, @NonNull String linkUrl, @NonNull boolean completed,
                              @NonNull String reactions, @NonNull String avatarUrl, @NonNull String mentions) {
            return new MessageImpl(groupId, id, createDate, tags, seenByIds, mimeType, shareUrl, thumbnailUrl, url,
                    publicMediaUrl, transcriptId, transcriptText, text, locallyViewed, seenCount, anonymousSeenCount, watched,
                    extras, messageCreateDate, transcriptConfidence, transcriptUrl, highlightTagsId, cachedDate,
                    downloadGroupId, linkUrl, completed, reactions, avatarUrl, mentions);
        }
    }, DEFAULTS, DEFAULTS, DEFAULTS);
    /**
     * Shared row mappers for the package's queries: one maps full Message rows, the other maps
     * single-string results.
     */
    static final RowMapper<Message> MESSAGE_ADAPTER = FACTORY.selectAllMapper();
    static final RowMapper<String> STRING_ADAPTER = FACTORY.stringMapper();

    /**
     * Splits the comma-separated seen-by ids, so "a,b,a" gives the set {a, b}.
     */
    public Set<String> getFlagSet() {
        // An empty seenByIds gives an empty set. Repeated ids collapse.
        return new HashSet<>(StringUtils.splitNonEmpty(getSeenByIds(), ","));
    }

    /**
     * Ready follows the watched flag, which builder() sets to true by default.
     */
    public boolean isReady() {
        return getWatched();
    }

    public boolean isImage() {
        return getMimeType().startsWith("image/");
    }

    public boolean isGif() {
        // Matches "gif" anywhere in the MIME type, so a message of type image/gif is both an image
        // and a GIF.
        return getMimeType().contains("gif");
    }

    public boolean isText() {
        // A text/ MIME type alone is not enough, because getDisplayText must also be non-blank. A
        // text message whose transcript confidence is zero is therefore not treated as text.
        return getMimeType().startsWith("text/") && StringUtils.isNotBlank(getDisplayText());
    }

    public boolean isVideo() {
        return getMimeType().startsWith("video/");
    }

    @NonNull
    public String getDisplayText() {
        String transcriptText = getTranscriptText();
        // Transcript text is shown only when its confidence is above zero. A confidence of 0,
        // which is the builder default, yields an empty string.
        return getTranscriptConfidence() > 0 ? transcriptText : "";
    }

    /** The message's public link, as the share menus build it. */
    public String shareLink() {
        return String.format("https://links.example/%s", getId());
    }

    @Nullable
    public SendMessageRequest.Status getStatus() {
        // Returns null both when extras is blank and when it fails to parse, since getRequest
        // returns null in either case.
        SendMessageRequest request = getRequest();
        return request != null ? request.status() : null;
    }

    @Nullable
    public SendMessageRequest getRequest() {
        // Extras holds the pending send request as JSON and is parsed again on each call, so
        // callers that use it twice pay for two parses.
        String extras = getExtras();
        if (StringUtils.isNotBlank(extras)) {
            try {
                return HelpfulApplication.retrofit.adapter(SendMessageRequest.class).fromJson(extras);
            } catch (IOException e) {
                Logger.warn("Failed to deserialize: {} as {}", extras, SendMessageRequest.class.getName(), e);
            }
        }
        return null;
    }

    public boolean isLocal() {
        // Text messages are judged by the public media URL and others by the main URL. A URL that
        // does not start with http, such as a local path, counts as local.
        return isText() ? !getPublicMediaUrl().startsWith("http") : !getUrl().startsWith("http");
    }

    public List<Reaction> getReactionList() {
        // Unlike getMentionList, there is no emptiness check first, so the raw reactions string
        // goes straight to the parser. A failure is logged and gives an empty mutable list.
        final JsonAdapter<List<Reaction>> adapter = HelpfulApplication.retrofit.adapter(Types.newParameterizedType(List.class, Reaction.class));
        List<Reaction> arr;
        try {
            arr = adapter.fromJson(getReactions());
        } catch (IOException e) {
            Logger.warn("Error deserializing media {} reactions {}", getId(), getReactions(), e);
            arr = new ArrayList<>();
        }
        return arr;
    }

    public boolean hasMentions() {
        // Anything of two characters or fewer, such as an empty JSON array "[]", counts as no
        // mentions, which lets getMentionList skip parsing.
        return getMentions() != null && getMentions().length() > 2;
    }

    public List<Mention> getMentionList() {
        if (!hasMentions()) {
            // This empty list is immutable, while the parse-failure path below returns a mutable
            // one.
            return Collections.emptyList();
        }
        final JsonAdapter<List<Mention>> adapter = HelpfulApplication.retrofit.adapter(Types.newParameterizedType(List.class, Mention.class));
        List<Mention> arr;
        try {
            arr = adapter.fromJson(getMentions());
        } catch (IOException e) {
            Logger.warn("Error deserializing media {} mentions {}", getId(), getMentions(), e);
            arr = new ArrayList<>();
        }
        return arr;
    }

    public boolean hasLinks() {
        List<Link> links = getLinks();
        // Only the first link decides, and its URL must be longer than two characters. An empty
        // link column, which getLinks wraps as one link with an empty URL, therefore gives false.
        return links != null && links.size() != 0 && links.get(0).url() != null &&
                links.get(0).url().length() != 0 && links.get(0).url().length() > 2;
    }

    /**
     * The link column holds either a single url or a JSON array of links.
     */
    public List<Link> getLinks() {
        List<Link> links;
        // A value that does not begin with [ is taken as one bare URL and wrapped in a fixed-size
        // single-element list.
        if (!getLinkUrl().startsWith("[")) {
            links = Arrays.asList(Link.create(getLinkUrl()));
        } else {
            final JsonAdapter<List<Link>> adapter = HelpfulApplication.retrofit.adapter(Types.newParameterizedType(List.class, Link.class));
            try {
                links = adapter.fromJson(getLinkUrl());
            } catch (IOException e) {
                Logger.warn("Error deserializing media {} links {}", getId(), getLinkUrl(), e);
                links = new ArrayList<>();
            }
        }
        return links;
    }

    public static JsonAdapter<Message> createAdapter(Moshi moshi) {
        // Moshi adapter for reading and writing whole Message objects as JSON.
        return new MessageImpl.MessageAdapter(moshi);
    }

    public static MessageBuilder builder() {
        // Fills every optional column with a neutral default: empty strings, zero counts, not
        // completed, and cached now. It also marks the message watched. Id, group id, MIME type,
        // URL and both create dates are left for the caller to set before build().
        return new MessageValue.ValueBuilder()
                .setTags("")
                .setSeenByIds("")
                .setShareUrl("")
                .setThumbnailUrl("")
                .setPublicMediaUrl("")
                .setTranscriptId("")
                .setTranscriptText("")
                .setText("")
                .setLocallyViewed(false)
                .setSeenCount(0L)
                .setAnonymousSeenCount(0L)
                .setWatched(true)
                .setRequestJson("")
                .setTranscriptConfidence(0)
                .setTranscriptUrl("")
                .setHighlightTagsId("")
                .setCachedDate(DateTime.now())
                .setDownloadGroupId("")
                .setCompleted(false)
                .setLinksJson("")
                .setReactionsJson("")
                .setAvatarUrl("")
                .setMentionsJson("");
    }

    public int getWidth() {
        // Width is read from the seen-count column and narrowed to int, so a count above
        // Integer.MAX_VALUE wraps to a different value.
        return (int) getSeenCount();
    }

    public int getHeight() {
        return (int) getAnonymousSeenCount();
    }

    public int getDimensionSum() {
        // Sum of the two stored dimensions; for example, 640 and 480 give 1120.
        return getWidth() + getHeight();
    }

    public abstract MessageBuilder toBuilder();

    /**
     * Fluent setters returned by builder() and toBuilder(). Each setter returns the builder, so
     * calls chain up to build().
     */
    public interface MessageBuilder {
        MessageBuilder setTranscriptConfidence(float transcriptConfidence);

        MessageBuilder setSeenCount(long seenCount);

        MessageBuilder setGroupId(String groupId);

        MessageBuilder setCreateDate(DateTime createDate);

        MessageBuilder setLocallyViewed(boolean locallyViewed);

        Message build();

        MessageBuilder setAnonymousSeenCount(long anonymousSeenCount);

        MessageBuilder setId(String id);

        MessageBuilder setMessageCreateDate(DateTime messageCreateDate);

        MessageBuilder setWatched(boolean watched);

        MessageBuilder setTags(String tags);

        MessageBuilder setCachedDate(DateTime newCachedDate);

        MessageBuilder setCompleted(boolean completed);

        MessageBuilder setSeenByIds(String seenByIds);

        MessageBuilder setMimeType(String mimeType);

        MessageBuilder setShareUrl(String shareUrl);

        MessageBuilder setThumbnailUrl(String thumbnailUrl);

        MessageBuilder setUrl(String url);

        MessageBuilder setPublicMediaUrl(String publicMediaUrl);

        MessageBuilder setTranscriptId(String transcriptId);

        MessageBuilder setTranscriptText(String transcriptText);

        MessageBuilder setText(String text);

        MessageBuilder setRequestJson(String requestJson);

        MessageBuilder setTranscriptUrl(String transcriptUrl);

        MessageBuilder setHighlightTagsId(String highlightTagsId);

        MessageBuilder setDownloadGroupId(String downloadGroupId);

        MessageBuilder setLinksJson(String linksJson);

        MessageBuilder setReactionsJson(String reactionsJson);

        MessageBuilder setAvatarUrl(String avatarUrl);

        MessageBuilder setMentionsJson(String mentionsJson);
    }
}
