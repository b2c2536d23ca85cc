/*
 * Holds one message record as 29 unchangeable values and supplies the Message getters, value-based
 * equals and hashCode, and toString over them. The constructor rejects null for every object
 * field. The nested ValueBuilder keeps the same 29 values in nullable slots. It starts either
 * empty or copied from an existing Message through toBuilder. Its setters reject null object
 * values at once, and build reports every still-unset slot in one exception before it hands the
 * values, in declaration order, to MessageImpl.
 */
package com.lorrera.app.bucket;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;

/**
 * Abstract, so instances exist only through a subclass that calls the package-private constructor;
 * this class supplies every accessor, equality, hashing, toString and the copy-to-builder path.
 */
abstract class MessageValue extends Message {

    /**
     * Every field is final and assigned once in the constructor, so an instance never changes
     * after creation; a changed message is produced by toBuilder, the setters and build, which
     * yield a new object.
     */
    private final String thread_id;
    private final String id;
    private final DateTime create_date;
    private final String default_thumbnail;
    private final String seen_by_ids;
    private final String mime_type;
    private final String organization;
    private final String owner_contact_id;
    private final String url;
    private final String public_media_url;
    private final String transcoded_url;
    private final String transcript_text;
    private final String transcript_keywords;
    private final boolean public_access_within_org;
    private final long seen_count;
    private final long anonymous_seen_count;
    private final boolean watched;
    private final String extras;
    private final DateTime message_create_date;
    private final float transcript_confidence;
    private final String transcript_subject;
    private final String transcript_status;
    private final DateTime cached_date;
    private final String download_group_id;
    private final String link_url;
    private final boolean saved_inflight;
    private final String reactions;
    private final String gif_url;
    private final String mentions;

    /**
     * Takes the 29 values in field declaration order and stores each one. Subclasses must pass
     * arguments in exactly this order, because many neighbouring parameters share the type String
     * and a swap would compile without complaint.
     */
    MessageValue(
        String thread_id,
        String id,
        DateTime create_date,
        String default_thumbnail,
        String seen_by_ids,
        String mime_type,
        String organization,
        String owner_contact_id,
        String url,
        String public_media_url,
        String transcoded_url,
        String transcript_text,
        String transcript_keywords,
        boolean public_access_within_org,
        long seen_count,
        long anonymous_seen_count,
        boolean watched,
        String extras,
        DateTime message_create_date,
        float transcript_confidence,
        String transcript_subject,
        String transcript_status,
        DateTime cached_date,
        String download_group_id,
        String link_url,
        boolean saved_inflight,
        String reactions,
        String gif_url,
        String mentions) {
        // Object arguments are checked in declaration order, so the first null found is the one
        // reported; for example, a null url with all earlier arguments set throws
        // NullPointerException with the message "Null url". These checks back the @NonNull marks
        // on the getters and let equals, hashCode and toString dereference fields without guards.
        if (thread_id == null) {
            throw new NullPointerException("Null thread_id");
        }
        this.thread_id = thread_id;
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (create_date == null) {
            throw new NullPointerException("Null create_date");
        }
        this.create_date = create_date;
        if (default_thumbnail == null) {
            throw new NullPointerException("Null default_thumbnail");
        }
        this.default_thumbnail = default_thumbnail;
        if (seen_by_ids == null) {
            throw new NullPointerException("Null seen_by_ids");
        }
        this.seen_by_ids = seen_by_ids;
        if (mime_type == null) {
            throw new NullPointerException("Null mime_type");
        }
        this.mime_type = mime_type;
        if (organization == null) {
            throw new NullPointerException("Null organization");
        }
        this.organization = organization;
        if (owner_contact_id == null) {
            throw new NullPointerException("Null owner_contact_id");
        }
        this.owner_contact_id = owner_contact_id;
        if (url == null) {
            throw new NullPointerException("Null url");
        }
        this.url = url;
        if (public_media_url == null) {
            throw new NullPointerException("Null public_media_url");
        }
        this.public_media_url = public_media_url;
        if (transcoded_url == null) {
            throw new NullPointerException("Null transcoded_url");
        }
        this.transcoded_url = transcoded_url;
        if (transcript_text == null) {
            throw new NullPointerException("Null transcript_text");
        }
        this.transcript_text = transcript_text;
        if (transcript_keywords == null) {
            throw new NullPointerException("Null transcript_keywords");
        }
        this.transcript_keywords = transcript_keywords;
        // The booleans and counts are primitives, so they cannot be null and are assigned without
        // a check between the surrounding object fields; any value is accepted, including negative
        // counts.
        this.public_access_within_org = public_access_within_org;
        this.seen_count = seen_count;
        this.anonymous_seen_count = anonymous_seen_count;
        this.watched = watched;
        if (extras == null) {
            throw new NullPointerException("Null extras");
        }
        this.extras = extras;
        if (message_create_date == null) {
            throw new NullPointerException("Null message_create_date");
        }
        this.message_create_date = message_create_date;
        // The confidence is stored as given, NaN included; equals and hashCode later compare it by
        // bit pattern rather than by numeric value.
        this.transcript_confidence = transcript_confidence;
        if (transcript_subject == null) {
            throw new NullPointerException("Null transcript_subject");
        }
        this.transcript_subject = transcript_subject;
        if (transcript_status == null) {
            throw new NullPointerException("Null transcript_status");
        }
        this.transcript_status = transcript_status;
        if (cached_date == null) {
            throw new NullPointerException("Null cached_date");
        }
        this.cached_date = cached_date;
        if (download_group_id == null) {
            throw new NullPointerException("Null download_group_id");
        }
        this.download_group_id = download_group_id;
        if (link_url == null) {
            throw new NullPointerException("Null link_url");
        }
        this.link_url = link_url;
        this.saved_inflight = saved_inflight;
        if (reactions == null) {
            throw new NullPointerException("Null reactions");
        }
        this.reactions = reactions;
        if (gif_url == null) {
            throw new NullPointerException("Null gif_url");
        }
        this.gif_url = gif_url;
        if (mentions == null) {
            throw new NullPointerException("Null mentions");
        }
        this.mentions = mentions;
    }

    @NonNull
    @Override
    public String getThreadId() {
        return thread_id;
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public DateTime getCreateDate() {
        return create_date;
    }

    @NonNull
    @Override
    public String getDefaultThumbnail() {
        return default_thumbnail;
    }

    @NonNull
    @Override
    public String getSeenByIds() {
        return seen_by_ids;
    }

    @NonNull
    @Override
    public String getMimeType() {
        return mime_type;
    }

    @NonNull
    @Override
    public String getOrganization() {
        return organization;
    }

    @NonNull
    @Override
    public String getOwnerContactId() {
        return owner_contact_id;
    }

    @NonNull
    @Override
    public String getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getPublicMediaUrl() {
        return public_media_url;
    }

    @NonNull
    @Override
    public String getTranscodedUrl() {
        return transcoded_url;
    }

    @NonNull
    @Override
    public String getTranscriptText() {
        return transcript_text;
    }

    @NonNull
    @Override
    public String getTranscriptKeywords() {
        return transcript_keywords;
    }

    @Override
    public boolean getPublicAccessWithinOrg() {
        return public_access_within_org;
    }

    @Override
    public long getSeenCount() {
        return seen_count;
    }

    @Override
    public long getAnonymousSeenCount() {
        return anonymous_seen_count;
    }

    @Override
    public boolean getWatched() {
        return watched;
    }

    @NonNull
    @Override
    public String getExtras() {
        return extras;
    }

    @NonNull
    @Override
    public DateTime getMessageCreateDate() {
        return message_create_date;
    }

    @Override
    public float getTranscriptConfidence() {
        return transcript_confidence;
    }

    @NonNull
    @Override
    public String getTranscriptSubject() {
        return transcript_subject;
    }

    @NonNull
    @Override
    public String getTranscriptStatus() {
        return transcript_status;
    }

    @NonNull
    @Override
    public DateTime getCachedDate() {
        return cached_date;
    }

    @NonNull
    @Override
    public String getDownloadGroupId() {
        return download_group_id;
    }

    @NonNull
    @Override
    public String getLinkUrl() {
        return link_url;
    }

    @Override
    public boolean getSavedInflight() {
        return saved_inflight;
    }

    @NonNull
    @Override
    public String getReactions() {
        return reactions;
    }

    @NonNull
    @Override
    public String getGifUrl() {
        return gif_url;
    }

    @NonNull
    @Override
    public String getMentions() {
        return mentions;
    }

    /**
     * Lists all 29 fields as name=value pairs in declaration order, separated by ", " and wrapped
     * in "Message{...}". Strings are printed unquoted, and the DateTime fields use their own
     * toString. The prefix names the interface Message rather than this class.
     */
    @Override
    public String toString() {
        return "Message{"
            + "thread_id=" + thread_id + ", "
            + "id=" + id + ", "
            + "create_date=" + create_date + ", "
            + "default_thumbnail=" + default_thumbnail + ", "
            + "seen_by_ids=" + seen_by_ids + ", "
            + "mime_type=" + mime_type + ", "
            + "organization=" + organization + ", "
            + "owner_contact_id=" + owner_contact_id + ", "
            + "url=" + url + ", "
            + "public_media_url=" + public_media_url + ", "
            + "transcoded_url=" + transcoded_url + ", "
            + "transcript_text=" + transcript_text + ", "
            + "transcript_keywords=" + transcript_keywords + ", "
            + "public_access_within_org=" + public_access_within_org + ", "
            + "seen_count=" + seen_count + ", "
            + "anonymous_seen_count=" + anonymous_seen_count + ", "
            + "watched=" + watched + ", "
            + "extras=" + extras + ", "
            + "message_create_date=" + message_create_date + ", "
            + "transcript_confidence=" + transcript_confidence + ", "
            + "transcript_subject=" + transcript_subject + ", "
            + "transcript_status=" + transcript_status + ", "
            + "cached_date=" + cached_date + ", "
            + "download_group_id=" + download_group_id + ", "
            + "link_url=" + link_url + ", "
            + "saved_inflight=" + saved_inflight + ", "
            + "reactions=" + reactions + ", "
            + "gif_url=" + gif_url + ", "
            + "mentions=" + mentions
            + "}";
    }

    /**
     * Returns true at once for the same reference. Otherwise it accepts any Message, not only this
     * class, and reads the other side only through its getters. An object of another
     * implementation therefore compares equal when all 29 reported values match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) falls through to false without any
        // dereference.
        if (o instanceof Message) {
            Message that = (Message) o;
            // The && chain stops at the first mismatch. Calling equals on this side's fields
            // cannot throw, since the constructor refused nulls; a null from the other side's
            // getter makes the equals call return false. Booleans and longs compare with ==, while
            // the confidence compares with Float.floatToIntBits. That way two NaN confidences
            // count as equal and 0.0f differs from -0.0f, matching the bits hashCode uses.
            return (this.thread_id.equals(that.getThreadId()))
                && (this.id.equals(that.getId()))
                && (this.create_date.equals(that.getCreateDate()))
                && (this.default_thumbnail.equals(that.getDefaultThumbnail()))
                && (this.seen_by_ids.equals(that.getSeenByIds()))
                && (this.mime_type.equals(that.getMimeType()))
                && (this.organization.equals(that.getOrganization()))
                && (this.owner_contact_id.equals(that.getOwnerContactId()))
                && (this.url.equals(that.getUrl()))
                && (this.public_media_url.equals(that.getPublicMediaUrl()))
                && (this.transcoded_url.equals(that.getTranscodedUrl()))
                && (this.transcript_text.equals(that.getTranscriptText()))
                && (this.transcript_keywords.equals(that.getTranscriptKeywords()))
                && (this.public_access_within_org == that.getPublicAccessWithinOrg())
                && (this.seen_count == that.getSeenCount())
                && (this.anonymous_seen_count == that.getAnonymousSeenCount())
                && (this.watched == that.getWatched())
                && (this.extras.equals(that.getExtras()))
                && (this.message_create_date.equals(that.getMessageCreateDate()))
                && (Float.floatToIntBits(this.transcript_confidence) == Float.floatToIntBits(that.getTranscriptConfidence()))
                && (this.transcript_subject.equals(that.getTranscriptSubject()))
                && (this.transcript_status.equals(that.getTranscriptStatus()))
                && (this.cached_date.equals(that.getCachedDate()))
                && (this.download_group_id.equals(that.getDownloadGroupId()))
                && (this.link_url.equals(that.getLinkUrl()))
                && (this.saved_inflight == that.getSavedInflight())
                && (this.reactions.equals(that.getReactions()))
                && (this.gif_url.equals(that.getGifUrl()))
                && (this.mentions.equals(that.getMentions()));
        }
        // Any object that is not a Message, including null, is never equal.
        return false;
    }

    /**
     * Folds each field into h in the same order equals checks them. Each step multiplies h by
     * 1000003 and then XORs in the field's hash. Int overflow wraps silently and is part of the
     * mixing. Because the same fields and the same float bits feed both methods, two equal
     * MessageValue instances always produce the same hash.
     */
    @Override
    public int hashCode() {
        // Worked start: h is 1 and becomes 1000003 after the first multiply; with thread_id "a"
        // (String hash 97), the XOR gives 999970, which the next multiply spreads before id is
        // folded in.
        int h = 1;
        h *= 1000003;
        h ^= thread_id.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= create_date.hashCode();
        h *= 1000003;
        h ^= default_thumbnail.hashCode();
        h *= 1000003;
        h ^= seen_by_ids.hashCode();
        h *= 1000003;
        h ^= mime_type.hashCode();
        h *= 1000003;
        h ^= organization.hashCode();
        h *= 1000003;
        h ^= owner_contact_id.hashCode();
        h *= 1000003;
        h ^= url.hashCode();
        h *= 1000003;
        h ^= public_media_url.hashCode();
        h *= 1000003;
        h ^= transcoded_url.hashCode();
        h *= 1000003;
        h ^= transcript_text.hashCode();
        h *= 1000003;
        h ^= transcript_keywords.hashCode();
        h *= 1000003;
        // A boolean contributes 1231 for true and 1237 for false, the same constants
        // Boolean.hashCode uses.
        h ^= public_access_within_org ? 1231 : 1237;
        h *= 1000003;
        // A long is reduced by XORing its high 32 bits into its low 32 bits, and the compound ^=
        // narrows the result to int. For a seen_count of 5 this XORs in 5; for 4294967296 (1L <<
        // 32) the two halves give 1, so counts that differ only in high bits still change the
        // hash.
        h ^= (seen_count >>> 32) ^ seen_count;
        h *= 1000003;
        h ^= (anonymous_seen_count >>> 32) ^ anonymous_seen_count;
        h *= 1000003;
        h ^= watched ? 1231 : 1237;
        h *= 1000003;
        h ^= extras.hashCode();
        h *= 1000003;
        h ^= message_create_date.hashCode();
        h *= 1000003;
        // The bit pattern is hashed instead of the float value so hashing agrees with equals: all
        // NaNs collapse to one pattern, while 0.0f and -0.0f hash differently.
        h ^= Float.floatToIntBits(transcript_confidence);
        h *= 1000003;
        h ^= transcript_subject.hashCode();
        h *= 1000003;
        h ^= transcript_status.hashCode();
        h *= 1000003;
        h ^= cached_date.hashCode();
        h *= 1000003;
        h ^= download_group_id.hashCode();
        h *= 1000003;
        h ^= link_url.hashCode();
        h *= 1000003;
        h ^= saved_inflight ? 1231 : 1237;
        h *= 1000003;
        h ^= reactions.hashCode();
        h *= 1000003;
        h ^= gif_url.hashCode();
        h *= 1000003;
        h ^= mentions.hashCode();
        return h;
    }

    /**
     * Returns a builder preloaded with every value of this message. Changing that builder cannot
     * affect this instance, since its fields are final, and build returns a separate object.
     */
    @Override
    public MessageBuilder toBuilder() {
        return new ValueBuilder(this);
    }

    /**
     * Mutable collector for the same 29 values; each setter stores one value and returns this for
     * chaining, and a later call to the same setter replaces the earlier value.
     */
    static final class ValueBuilder implements MessageBuilder {

        /**
         * The slots use reference types, with boxed Boolean, Long and Float for the primitives, so
         * null can mean "not set yet" and build can detect every gap.
         */
        private String thread_id;
        private String id;
        private DateTime create_date;
        private String default_thumbnail;
        private String seen_by_ids;
        private String mime_type;
        private String organization;
        private String owner_contact_id;
        private String url;
        private String public_media_url;
        private String transcoded_url;
        private String transcript_text;
        private String transcript_keywords;
        private Boolean public_access_within_org;
        private Long seen_count;
        private Long anonymous_seen_count;
        private Boolean watched;
        private String extras;
        private DateTime message_create_date;
        private Float transcript_confidence;
        private String transcript_subject;
        private String transcript_status;
        private DateTime cached_date;
        private String download_group_id;
        private String link_url;
        private Boolean saved_inflight;
        private String reactions;
        private String gif_url;
        private String mentions;

        /**
         * A fresh builder has every slot null, so build fails until all 29 values have been set.
         */
        ValueBuilder() {
        }

        /**
         * Copies every value through the source's Message getters; the primitive results are
         * autoboxed into the wrapper slots. A builder made this way passes build's checks unless a
         * getter of the source returns null for an object field.
         */
        private ValueBuilder(Message source) {
            this.thread_id = source.getThreadId();
            this.id = source.getId();
            this.create_date = source.getCreateDate();
            this.default_thumbnail = source.getDefaultThumbnail();
            this.seen_by_ids = source.getSeenByIds();
            this.mime_type = source.getMimeType();
            this.organization = source.getOrganization();
            this.owner_contact_id = source.getOwnerContactId();
            this.url = source.getUrl();
            this.public_media_url = source.getPublicMediaUrl();
            this.transcoded_url = source.getTranscodedUrl();
            this.transcript_text = source.getTranscriptText();
            this.transcript_keywords = source.getTranscriptKeywords();
            this.public_access_within_org = source.getPublicAccessWithinOrg();
            this.seen_count = source.getSeenCount();
            this.anonymous_seen_count = source.getAnonymousSeenCount();
            this.watched = source.getWatched();
            this.extras = source.getExtras();
            this.message_create_date = source.getMessageCreateDate();
            this.transcript_confidence = source.getTranscriptConfidence();
            this.transcript_subject = source.getTranscriptSubject();
            this.transcript_status = source.getTranscriptStatus();
            this.cached_date = source.getCachedDate();
            this.download_group_id = source.getDownloadGroupId();
            this.link_url = source.getLinkUrl();
            this.saved_inflight = source.getSavedInflight();
            this.reactions = source.getReactions();
            this.gif_url = source.getGifUrl();
            this.mentions = source.getMentions();
        }

        /**
         * Writes thread_id. Each object setter throws NullPointerException on null right away, so
         * a slot can hold null only because it was never set, which is exactly what build reports.
         */
        @Override
        public MessageBuilder setGroupId(String thread_id) {
            if (thread_id == null) {
                throw new NullPointerException("Null thread_id");
            }
            this.thread_id = thread_id;
            return this;
        }

        @Override
        public MessageBuilder setId(String id) {
            if (id == null) {
                throw new NullPointerException("Null id");
            }
            this.id = id;
            return this;
        }

        @Override
        public MessageBuilder setCreateDate(DateTime create_date) {
            if (create_date == null) {
                throw new NullPointerException("Null create_date");
            }
            this.create_date = create_date;
            return this;
        }

        /**
         * Writes default_thumbnail.
         */
        @Override
        public MessageBuilder setTags(String default_thumbnail) {
            if (default_thumbnail == null) {
                throw new NullPointerException("Null default_thumbnail");
            }
            this.default_thumbnail = default_thumbnail;
            return this;
        }

        @Override
        public MessageBuilder setSeenByIds(String seen_by_ids) {
            if (seen_by_ids == null) {
                throw new NullPointerException("Null seen_by_ids");
            }
            this.seen_by_ids = seen_by_ids;
            return this;
        }

        @Override
        public MessageBuilder setMimeType(String mime_type) {
            if (mime_type == null) {
                throw new NullPointerException("Null mime_type");
            }
            this.mime_type = mime_type;
            return this;
        }

        /**
         * Writes organization.
         */
        @Override
        public MessageBuilder setShareUrl(String organization) {
            if (organization == null) {
                throw new NullPointerException("Null organization");
            }
            this.organization = organization;
            return this;
        }

        /**
         * Writes owner_contact_id.
         */
        @Override
        public MessageBuilder setThumbnailUrl(String owner_contact_id) {
            if (owner_contact_id == null) {
                throw new NullPointerException("Null owner_contact_id");
            }
            this.owner_contact_id = owner_contact_id;
            return this;
        }

        @Override
        public MessageBuilder setUrl(String url) {
            if (url == null) {
                throw new NullPointerException("Null url");
            }
            this.url = url;
            return this;
        }

        @Override
        public MessageBuilder setPublicMediaUrl(String public_media_url) {
            if (public_media_url == null) {
                throw new NullPointerException("Null public_media_url");
            }
            this.public_media_url = public_media_url;
            return this;
        }

        /**
         * Writes transcoded_url.
         */
        @Override
        public MessageBuilder setTranscriptId(String transcoded_url) {
            if (transcoded_url == null) {
                throw new NullPointerException("Null transcoded_url");
            }
            this.transcoded_url = transcoded_url;
            return this;
        }

        @Override
        public MessageBuilder setTranscriptText(String transcript_text) {
            if (transcript_text == null) {
                throw new NullPointerException("Null transcript_text");
            }
            this.transcript_text = transcript_text;
            return this;
        }

        /**
         * Writes transcript_keywords.
         */
        @Override
        public MessageBuilder setText(String transcript_keywords) {
            if (transcript_keywords == null) {
                throw new NullPointerException("Null transcript_keywords");
            }
            this.transcript_keywords = transcript_keywords;
            return this;
        }

        /**
         * Writes public_access_within_org; setters that take a primitive autobox it into the slot
         * and need no null check.
         */
        @Override
        public MessageBuilder setLocallyViewed(boolean public_access_within_org) {
            this.public_access_within_org = public_access_within_org;
            return this;
        }

        /**
         * Counts are stored as given; negative values are rejected neither here nor by the
         * constructor.
         */
        @Override
        public MessageBuilder setSeenCount(long seen_count) {
            this.seen_count = seen_count;
            return this;
        }

        @Override
        public MessageBuilder setAnonymousSeenCount(long anonymous_seen_count) {
            this.anonymous_seen_count = anonymous_seen_count;
            return this;
        }

        @Override
        public MessageBuilder setWatched(boolean watched) {
            this.watched = watched;
            return this;
        }

        /**
         * Writes extras.
         */
        @Override
        public MessageBuilder setRequestJson(String extras) {
            if (extras == null) {
                throw new NullPointerException("Null extras");
            }
            this.extras = extras;
            return this;
        }

        @Override
        public MessageBuilder setMessageCreateDate(DateTime message_create_date) {
            if (message_create_date == null) {
                throw new NullPointerException("Null message_create_date");
            }
            this.message_create_date = message_create_date;
            return this;
        }

        /**
         * The float is stored as given, NaN included, and is compared by bits once the message is
         * built.
         */
        @Override
        public MessageBuilder setTranscriptConfidence(float transcript_confidence) {
            this.transcript_confidence = transcript_confidence;
            return this;
        }

        /**
         * Writes transcript_subject.
         */
        @Override
        public MessageBuilder setTranscriptUrl(String transcript_subject) {
            if (transcript_subject == null) {
                throw new NullPointerException("Null transcript_subject");
            }
            this.transcript_subject = transcript_subject;
            return this;
        }

        /**
         * Writes transcript_status.
         */
        @Override
        public MessageBuilder setHighlightTagsId(String transcript_status) {
            if (transcript_status == null) {
                throw new NullPointerException("Null transcript_status");
            }
            this.transcript_status = transcript_status;
            return this;
        }

        @Override
        public MessageBuilder setCachedDate(DateTime cached_date) {
            if (cached_date == null) {
                throw new NullPointerException("Null cached_date");
            }
            this.cached_date = cached_date;
            return this;
        }

        @Override
        public MessageBuilder setDownloadGroupId(String download_group_id) {
            if (download_group_id == null) {
                throw new NullPointerException("Null download_group_id");
            }
            this.download_group_id = download_group_id;
            return this;
        }

        /**
         * Writes link_url.
         */
        @Override
        public MessageBuilder setLinksJson(String link_url) {
            if (link_url == null) {
                throw new NullPointerException("Null link_url");
            }
            this.link_url = link_url;
            return this;
        }

        /**
         * Writes saved_inflight.
         */
        @Override
        public MessageBuilder setCompleted(boolean saved_inflight) {
            this.saved_inflight = saved_inflight;
            return this;
        }

        @Override
        public MessageBuilder setReactionsJson(String reactions) {
            if (reactions == null) {
                throw new NullPointerException("Null reactions");
            }
            this.reactions = reactions;
            return this;
        }

        /**
         * Writes gif_url.
         */
        @Override
        public MessageBuilder setAvatarUrl(String gif_url) {
            if (gif_url == null) {
                throw new NullPointerException("Null gif_url");
            }
            this.gif_url = gif_url;
            return this;
        }

        @Override
        public MessageBuilder setMentionsJson(String mentions) {
            if (mentions == null) {
                throw new NullPointerException("Null mentions");
            }
            this.mentions = mentions;
            return this;
        }

        /**
         * Checks every slot instead of stopping at the first gap, so a single exception names all
         * missing values and the caller can fix them in one pass.
         */
        @Override
        public Message build() {
            // Each unset slot appends a space and its name in declaration order; with only id and
            // mentions unset, the exception message reads "Missing required properties: id
            // mentions".
            String missing = "";
            if (this.thread_id == null) {
                missing += " thread_id";
            }
            if (this.id == null) {
                missing += " id";
            }
            if (this.create_date == null) {
                missing += " create_date";
            }
            if (this.default_thumbnail == null) {
                missing += " default_thumbnail";
            }
            if (this.seen_by_ids == null) {
                missing += " seen_by_ids";
            }
            if (this.mime_type == null) {
                missing += " mime_type";
            }
            if (this.organization == null) {
                missing += " organization";
            }
            if (this.owner_contact_id == null) {
                missing += " owner_contact_id";
            }
            if (this.url == null) {
                missing += " url";
            }
            if (this.public_media_url == null) {
                missing += " public_media_url";
            }
            if (this.transcoded_url == null) {
                missing += " transcoded_url";
            }
            if (this.transcript_text == null) {
                missing += " transcript_text";
            }
            if (this.transcript_keywords == null) {
                missing += " transcript_keywords";
            }
            if (this.public_access_within_org == null) {
                missing += " public_access_within_org";
            }
            if (this.seen_count == null) {
                missing += " seen_count";
            }
            if (this.anonymous_seen_count == null) {
                missing += " anonymous_seen_count";
            }
            if (this.watched == null) {
                missing += " watched";
            }
            if (this.extras == null) {
                missing += " extras";
            }
            if (this.message_create_date == null) {
                missing += " message_create_date";
            }
            if (this.transcript_confidence == null) {
                missing += " transcript_confidence";
            }
            if (this.transcript_subject == null) {
                missing += " transcript_subject";
            }
            if (this.transcript_status == null) {
                missing += " transcript_status";
            }
            if (this.cached_date == null) {
                missing += " cached_date";
            }
            if (this.download_group_id == null) {
                missing += " download_group_id";
            }
            if (this.link_url == null) {
                missing += " link_url";
            }
            if (this.saved_inflight == null) {
                missing += " saved_inflight";
            }
            if (this.reactions == null) {
                missing += " reactions";
            }
            if (this.gif_url == null) {
                missing += " gif_url";
            }
            if (this.mentions == null) {
                missing += " mentions";
            }
            // Throwing here, before any construction, means missing builder values are reported as
            // IllegalStateException listing every gap rather than as the constructor's
            // NullPointerException naming only the first.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Arguments follow the field declaration order of the constructor; reordering them
            // would silently swap values of the same type, such as two String slots, without any
            // compile error.
            return new MessageImpl(
                this.thread_id,
                this.id,
                this.create_date,
                this.default_thumbnail,
                this.seen_by_ids,
                this.mime_type,
                this.organization,
                this.owner_contact_id,
                this.url,
                this.public_media_url,
                this.transcoded_url,
                this.transcript_text,
                this.transcript_keywords,
                this.public_access_within_org,
                this.seen_count,
                this.anonymous_seen_count,
                this.watched,
                this.extras,
                this.message_create_date,
                this.transcript_confidence,
                this.transcript_subject,
                this.transcript_status,
                this.cached_date,
                this.download_group_id,
                this.link_url,
                this.saved_inflight,
                this.reactions,
                this.gif_url,
                this.mentions);
        }
    }

}
