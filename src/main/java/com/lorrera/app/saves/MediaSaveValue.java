/*
 * Holds the field storage, null checks, equality, hashing and text form shared by MediaSave
 * implementations, plus the builder behind MediaSave.builder(). The constructor rejects null for
 * every field except media, so each instance has non-null id, contactId, mediaId and savedAt. The
 * builder repeats these checks in its setters and in build(), then hands the values to
 * MediaSaveParcelable.
 */
package com.lorrera.app.saves;

import android.support.annotation.Nullable;

import com.lorrera.app.models.Video;

import org.joda.time.DateTime;

abstract class MediaSaveValue extends MediaSave {

    private final String id;
    private final String contactId;
    private final String mediaId;
    private final DateTime savedAt;
    private final Video media;

    /**
     * Each required argument is checked before it is stored, so the first null among id,
     * contactId, mediaId and savedAt raises a NullPointerException naming that field; media alone
     * may be null.
     */
    MediaSaveValue(
            String id,
            String contactId,
            String mediaId,
            DateTime savedAt,
            @Nullable Video media
    ) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (contactId == null) {
            throw new NullPointerException("Null contactId");
        }
        this.contactId = contactId;
        if (mediaId == null) {
            throw new NullPointerException("Null mediaId");
        }
        this.mediaId = mediaId;
        if (savedAt == null) {
            throw new NullPointerException("Null savedAt");
        }
        this.savedAt = savedAt;
        this.media = media;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String contactId() {
        return contactId;
    }

    @Override
    public String mediaId() {
        return mediaId;
    }

    @Override
    public DateTime savedAt() {
        return savedAt;
    }

    @Override
    @Nullable
    public Video media() {
        return media;
    }

    @Override
    public String toString() {
        return "MediaSave{"
                + "id=" + id + ", "
                + "contactId=" + contactId + ", "
                + "mediaId=" + mediaId + ", "
                + "savedAt=" + savedAt + ", "
                + "media=" + media
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MediaSave) {
            MediaSave that = (MediaSave) o;
            return (this.id.equals(that.id()))
                    && (this.contactId.equals(that.contactId()))
                    && (this.mediaId.equals(that.mediaId()))
                    && (this.savedAt.equals(that.savedAt()))
                    && ((this.media == null) ? (that.media() == null) : this.media.equals(that.media()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= contactId.hashCode();
        h *= 1000003;
        h ^= mediaId.hashCode();
        h *= 1000003;
        h ^= savedAt.hashCode();
        h *= 1000003;
        h ^= (media == null) ? 0 : media.hashCode();
        return h;
    }

    /**
     * Collects values through chained setters; the fields start null so build() can tell which
     * required ones were never set.
     */
    static final class MediaSaveValueBuilder implements MediaSaveBuilder {
        private String id;
        private String contactId;
        private String mediaId;
        private DateTime savedAt;
        private Video media;

        @Override
        public MediaSaveBuilder setId(String id) {
            if (id == null) {
                throw new NullPointerException("Null id");
            }
            this.id = id;
            return this;
        }

        @Override
        public MediaSaveBuilder setContactId(String contactId) {
            if (contactId == null) {
                throw new NullPointerException("Null contactId");
            }
            this.contactId = contactId;
            return this;
        }

        @Override
        public MediaSaveBuilder setMediaId(String mediaId) {
            if (mediaId == null) {
                throw new NullPointerException("Null mediaId");
            }
            this.mediaId = mediaId;
            return this;
        }

        @Override
        public MediaSaveBuilder setSavedAt(DateTime savedAt) {
            if (savedAt == null) {
                throw new NullPointerException("Null savedAt");
            }
            this.savedAt = savedAt;
            return this;
        }

        @Override
        public MediaSaveBuilder setMedia(@Nullable Video media) {
            this.media = media;
            return this;
        }

        @Override
        public MediaSave build() {
            // Accumulates the name of each unset required field, so one exception lists them all;
            // for example, with contactId and savedAt unset the message reads "Missing required
            // properties: contactId savedAt".
            String missing = "";
            if (this.id == null) {
                missing += " id";
            }
            if (this.contactId == null) {
                missing += " contactId";
            }
            if (this.mediaId == null) {
                missing += " mediaId";
            }
            if (this.savedAt == null) {
                missing += " savedAt";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new MediaSaveParcelable(
                    this.id,
                    this.contactId,
                    this.mediaId,
                    this.savedAt,
                    this.media);
        }
    }

}
