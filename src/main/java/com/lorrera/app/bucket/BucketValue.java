/*
 * An immutable value object for a bucket: an id, type and name, member and owner IDs, seen and
 * unseen message ID lists, a single message with its owner, keywords, thumbnail, seen flag and
 * transcription, the oldest unwatched message, and several dates. The constructor and a companion
 * builder reject null for every reference field, so the getters can promise @NonNull. Values come
 * either from the constructor or from BucketValueBuilder, which collects fields through chained
 * setters and checks them all in build(). builderFrom() seeds a builder from an existing instance,
 * so a caller can change a few fields and build a new bucket without altering the original.
 */
package com.lorrera.app.bucket;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;

/**
 * Abstract base holding the bucket data in final fields; it implements Bucket's getters, equals,
 * hashCode and toString over all twenty-one fields, so a subclass only needs to call this
 * constructor.
 */
abstract class BucketValue extends Bucket {
  private final String id;
  private final String type;
  private final DateTime mostRecentActivityDate;
  /**
   * Member IDs are kept as one string rather than a collection, so equality and hashing compare
   * the exact text; the same IDs written in another order or format count as a different bucket.
   */
  private final String memberIds;
  private final String ownerContactId;
  private final String name;
  private final boolean muted;
  /**
   * A primitive with no range check: zero, negative and values above the int range are all stored
   * as given.
   */
  private final long memberCount;
  private final String seenMessageIds;
  private final String notSeenMessageIds;
  private final String msgOwnerId;
  private final String msgKeywords;
  private final String msgThumbnail;
  private final boolean msgSeen;
  private final String msgId;
  private final String oldestUnwatchedId;
  private final DateTime oldestUnwatchedDate;
  private final String oldestUnwatchedUrl;
  private final String oldestUnwatchedMimetype;
  private final String msgTranscription;
  private final DateTime createDate;

  /**
   * Checks the reference arguments in parameter order and throws NullPointerException at the first
   * null, named in snake_case, e.g. a null memberIds with a valid id, type and date fails with
   * "Null member_ids". The two booleans and the long cannot be null and are taken unchecked. Empty
   * strings are accepted.
   */
  BucketValue(
      String id,
      String type,
      DateTime mostRecentActivityDate,
      String memberIds,
      String ownerContactId,
      String name,
      boolean muted,
      long memberCount,
      String seenMessageIds,
      String notSeenMessageIds,
      String msgOwnerId,
      String msgKeywords,
      String msgThumbnail,
      boolean msgSeen,
      String msgId,
      String oldestUnwatchedId,
      DateTime oldestUnwatchedDate,
      String oldestUnwatchedUrl,
      String oldestUnwatchedMimetype,
      String msgTranscription,
      DateTime createDate) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (mostRecentActivityDate == null) {
      throw new NullPointerException("Null most_recent_activity_date");
    }
    this.mostRecentActivityDate = mostRecentActivityDate;
    if (memberIds == null) {
      throw new NullPointerException("Null member_ids");
    }
    this.memberIds = memberIds;
    if (ownerContactId == null) {
      throw new NullPointerException("Null owner_contact_id");
    }
    this.ownerContactId = ownerContactId;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    // Primitive fields need no null check, so these assignments sit between the checked ones.
    this.muted = muted;
    this.memberCount = memberCount;
    if (seenMessageIds == null) {
      throw new NullPointerException("Null seen_message_ids");
    }
    this.seenMessageIds = seenMessageIds;
    if (notSeenMessageIds == null) {
      throw new NullPointerException("Null not_seen_message_ids");
    }
    this.notSeenMessageIds = notSeenMessageIds;
    if (msgOwnerId == null) {
      throw new NullPointerException("Null msg_owner_id");
    }
    this.msgOwnerId = msgOwnerId;
    if (msgKeywords == null) {
      throw new NullPointerException("Null msg_keywords");
    }
    this.msgKeywords = msgKeywords;
    if (msgThumbnail == null) {
      throw new NullPointerException("Null msg_thumbnail");
    }
    this.msgThumbnail = msgThumbnail;
    this.msgSeen = msgSeen;
    if (msgId == null) {
      throw new NullPointerException("Null msg_id");
    }
    this.msgId = msgId;
    if (oldestUnwatchedId == null) {
      throw new NullPointerException("Null oldest_unwatched_id");
    }
    this.oldestUnwatchedId = oldestUnwatchedId;
    if (oldestUnwatchedDate == null) {
      throw new NullPointerException("Null oldest_unwatched_date");
    }
    this.oldestUnwatchedDate = oldestUnwatchedDate;
    if (oldestUnwatchedUrl == null) {
      throw new NullPointerException("Null oldest_unwatched_url");
    }
    this.oldestUnwatchedUrl = oldestUnwatchedUrl;
    if (oldestUnwatchedMimetype == null) {
      throw new NullPointerException("Null oldest_unwatched_mimetype");
    }
    this.oldestUnwatchedMimetype = oldestUnwatchedMimetype;
    if (msgTranscription == null) {
      throw new NullPointerException("Null msg_transcription");
    }
    this.msgTranscription = msgTranscription;
    if (createDate == null) {
      throw new NullPointerException("Null create_date");
    }
    this.createDate = createDate;
  }

  // This is the Bucket ID.
  @Override
  @NonNull
  public String getId() {
    return id;
  }

  // The bucket type.
  @Override
  @NonNull
  public String getType() {
    return type;
  }

  // The most recent activity date for the conversation.
  @Override
  @NonNull
  public DateTime getMostRecentActivityDate() {
    return mostRecentActivityDate;
  }

  // The list of IDs for the contacts in the bucket (in string format).
  @Override
  @NonNull
  public String getMemberIds() {
    return memberIds;
  }

  // The ID of the contact that owns the bucket.
  @Override
  @NonNull
  public String getOwnerContactId() {
    return ownerContactId;
  }

  // The bucket name.
  @Override
  @NonNull
  public String getName() {
    return name;
  }

  // Whether the bucket is muted or not.
  @Override
  public boolean isMuted() {
    return muted;
  }

  /**
   * Returns the stored count as passed in; nothing here ties it to the number of IDs in memberIds.
   */
  @Override
  public long getMemberCount() {
    return memberCount;
  }

  // The list of IDs for the messages the current user has watched in the bucket
  @Override
  @NonNull
  public String getSeenMessageIds() {
    return seenMessageIds;
  }

  // The list of IDs for the messages the current user has not watched in the bucket
  @Override
  @NonNull
  public String getNotSeenMessageIds() {
    return notSeenMessageIds;
  }

  @Override
  @NonNull
  public String getMsgOwnerId() {
    return msgOwnerId;
  }

  @Override
  @NonNull
  public String getMsgKeywords() {
    return msgKeywords;
  }

  // The url of the thumbnail for the message.
  @Override
  @NonNull
  public String getMsgThumbnail() {
    return msgThumbnail;
  }

  // Whether the message has been seen or not.
  @Override
  public boolean isMsgSeen() {
    return msgSeen;
  }

  // The ID of the message in the bucket
  @Override
  @NonNull
  public String getMsgId() {
    return msgId;
  }

  // This is the ID of the oldest message in the bucket that hasn't been watched.
  @Override
  @NonNull
  public String getOldestUnwatchedId() {
    return oldestUnwatchedId;
  }

  // This is the date of the oldest message in the bucket that hasn't been watched.
  @Override
  @NonNull
  public DateTime getOldestUnwatchedDate() {
    return oldestUnwatchedDate;
  }

  // This is the url to play back the oldest message in the bucket that hasn't been watched.
  @Override
  @NonNull
  public String getOldestUnwatchedUrl() {
    return oldestUnwatchedUrl;
  }

  // This is the mime-type of the content to play back
  @Override
  @NonNull
  public String getOldestUnwatchedMimetype() {
    return oldestUnwatchedMimetype;
  }

  @Override
  @NonNull
  public String getMsgTranscription() {
    return msgTranscription;
  }

  @Override
  @NonNull
  public DateTime getCreateDate() {
    return createDate;
  }

  /**
   * Lists every field under the same snake_case labels used in the null-check messages; DateTime
   * fields appear in their own toString form.
   */
  @Override
  public String toString() {
    return "Bucket{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "most_recent_activity_date=" + mostRecentActivityDate + ", "
        + "member_ids=" + memberIds + ", "
        + "owner_contact_id=" + ownerContactId + ", "
        + "name=" + name + ", "
        + "muted=" + muted + ", "
        + "member_count=" + memberCount + ", "
        + "seen_message_ids=" + seenMessageIds + ", "
        + "not_seen_message_ids=" + notSeenMessageIds + ", "
        + "msg_owner_id=" + msgOwnerId + ", "
        + "msg_keywords=" + msgKeywords + ", "
        + "msg_thumbnail=" + msgThumbnail + ", "
        + "msg_seen=" + msgSeen + ", "
        + "msg_id=" + msgId + ", "
        + "oldest_unwatched_id=" + oldestUnwatchedId + ", "
        + "oldest_unwatched_date=" + oldestUnwatchedDate + ", "
        + "oldest_unwatched_url=" + oldestUnwatchedUrl + ", "
        + "oldest_unwatched_mimetype=" + oldestUnwatchedMimetype + ", "
        + "msg_transcription=" + msgTranscription + ", "
        + "create_date=" + createDate
        + "}";
  }

  /**
   * Compares field by field through the other object's getters, so a bucket can equal any Bucket
   * implementation holding the same values, not only another BucketValue.
   */
  @Override
  public boolean equals(Object o) {
    // Identity shortcut; it also makes an object equal to itself without touching any field.
    if (o == this) {
      return true;
    }
    // Null fails this instanceof test, so equals(null) returns false without a
    // NullPointerException.
    if (o instanceof Bucket) {
      Bucket that = (Bucket) o;
      // The && chain stops at the first mismatch, and id comes first. DateTime equality in
      // Joda-Time also compares the chronology, so the same instant in two different time zones
      // makes the buckets unequal.
      return (this.id.equals(that.getId()))
          && (this.type.equals(that.getType()))
          && (this.mostRecentActivityDate.equals(that.getMostRecentActivityDate()))
          && (this.memberIds.equals(that.getMemberIds()))
          && (this.ownerContactId.equals(that.getOwnerContactId()))
          && (this.name.equals(that.getName()))
          && (this.muted == that.isMuted())
          && (this.memberCount == that.getMemberCount())
          && (this.seenMessageIds.equals(that.getSeenMessageIds()))
          && (this.notSeenMessageIds.equals(that.getNotSeenMessageIds()))
          && (this.msgOwnerId.equals(that.getMsgOwnerId()))
          && (this.msgKeywords.equals(that.getMsgKeywords()))
          && (this.msgThumbnail.equals(that.getMsgThumbnail()))
          && (this.msgSeen == that.isMsgSeen())
          && (this.msgId.equals(that.getMsgId()))
          && (this.oldestUnwatchedId.equals(that.getOldestUnwatchedId()))
          && (this.oldestUnwatchedDate.equals(that.getOldestUnwatchedDate()))
          && (this.oldestUnwatchedUrl.equals(that.getOldestUnwatchedUrl()))
          && (this.oldestUnwatchedMimetype.equals(that.getOldestUnwatchedMimetype()))
          && (this.msgTranscription.equals(that.getMsgTranscription()))
          && (this.createDate.equals(that.getCreateDate()));
    }
    // Reached for null and for any object that is not a Bucket.
    return false;
  }

  /**
   * Folds every field in the same order as equals: multiply the running value by 1000003, then XOR
   * in the field's hash. Int overflow during the multiply wraps silently, which is intended, and
   * the result depends on field order.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= mostRecentActivityDate.hashCode();
    h *= 1000003;
    h ^= memberIds.hashCode();
    h *= 1000003;
    h ^= ownerContactId.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
    h ^= muted ? 1231 : 1237;
    h *= 1000003;
    // The long is folded by XOR-ing its high and low halves, and the compound ^= narrows the
    // result to its low 32 bits. For a count of 5 the high half is 0, so 5 is mixed in. For
    // 4294967297 both halves are 1, so they cancel and 0 is mixed in.
    h ^= (memberCount >>> 32) ^ memberCount;
    h *= 1000003;
    h ^= seenMessageIds.hashCode();
    h *= 1000003;
    h ^= notSeenMessageIds.hashCode();
    h *= 1000003;
    h ^= msgOwnerId.hashCode();
    h *= 1000003;
    h ^= msgKeywords.hashCode();
    h *= 1000003;
    h ^= msgThumbnail.hashCode();
    h *= 1000003;
    h ^= msgSeen ? 1231 : 1237;
    h *= 1000003;
    h ^= msgId.hashCode();
    h *= 1000003;
    h ^= oldestUnwatchedId.hashCode();
    h *= 1000003;
    h ^= oldestUnwatchedDate.hashCode();
    h *= 1000003;
    h ^= oldestUnwatchedUrl.hashCode();
    h *= 1000003;
    h ^= oldestUnwatchedMimetype.hashCode();
    h *= 1000003;
    h ^= msgTranscription.hashCode();
    h *= 1000003;
    h ^= createDate.hashCode();
    return h;
  }

  /**
   * Returns a builder preloaded with this instance's values. Setters on it change only the
   * builder, and the original stays unchanged because its fields are final.
   */
  @Override
  public Bucket.BucketBuilder builderFrom() {
    return new BucketValue.BucketValueBuilder(this);
  }

  /**
   * A mutable, chainable builder. Each setter stores one value and returns this same builder, and
   * build() checks that every field has been set. A builder made with the no-argument constructor
   * starts empty, so build() fails until all twenty-one fields are set.
   */
  static final class BucketValueBuilder implements Bucket.BucketBuilder {
    private String id;
    private String type;
    private DateTime mostRecentActivityDate;
    private String memberIds;
    private String ownerContactId;
    private String name;
    /**
     * The boolean and long fields are boxed here so that null can mean "not set yet", which
     * build() relies on to report them as missing.
     */
    private Boolean muted;
    private Long memberCount;
    private String seenMessageIds;
    private String notSeenMessageIds;
    private String msgOwnerId;
    private String msgKeywords;
    private String msgThumbnail;
    private Boolean msgSeen;
    private String msgId;
    private String oldestUnwatchedId;
    private DateTime oldestUnwatchedDate;
    private String oldestUnwatchedUrl;
    private String oldestUnwatchedMimetype;
    private String msgTranscription;
    private DateTime createDate;
    /**
     * Starts with every field null; the caller must set each one before build() succeeds.
     */
    BucketValueBuilder() {
    }

    /**
     * Copies every value from any Bucket, not only a BucketValue, through its getters. Any getter
     * returning null is carried over and rejected later by build().
     */
    private BucketValueBuilder(Bucket source) {
      this.id = source.getId();
      this.type = source.getType();
      this.mostRecentActivityDate = source.getMostRecentActivityDate();
      this.memberIds = source.getMemberIds();
      this.ownerContactId = source.getOwnerContactId();
      this.name = source.getName();
      // The getter returns a primitive, so autoboxing fills the field; copied primitives therefore
      // can never be reported missing.
      this.muted = source.isMuted();
      this.memberCount = source.getMemberCount();
      this.seenMessageIds = source.getSeenMessageIds();
      this.notSeenMessageIds = source.getNotSeenMessageIds();
      this.msgOwnerId = source.getMsgOwnerId();
      this.msgKeywords = source.getMsgKeywords();
      this.msgThumbnail = source.getMsgThumbnail();
      this.msgSeen = source.isMsgSeen();
      this.msgId = source.getMsgId();
      this.oldestUnwatchedId = source.getOldestUnwatchedId();
      this.oldestUnwatchedDate = source.getOldestUnwatchedDate();
      this.oldestUnwatchedUrl = source.getOldestUnwatchedUrl();
      this.oldestUnwatchedMimetype = source.getOldestUnwatchedMimetype();
      this.msgTranscription = source.getMsgTranscription();
      this.createDate = source.getCreateDate();
    }

    /**
     * Each reference setter rejects null at once with the same message the value constructor uses.
     * The bad call fails at its source and leaves the previously stored value in place.
     */
    @Override
    public Bucket.BucketBuilder setId(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setType(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMostRecentActivityDate(DateTime mostRecentActivityDate) {
      if (mostRecentActivityDate == null) {
        throw new NullPointerException("Null most_recent_activity_date");
      }
      this.mostRecentActivityDate = mostRecentActivityDate;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMemberIds(String memberIds) {
      if (memberIds == null) {
        throw new NullPointerException("Null member_ids");
      }
      this.memberIds = memberIds;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setOwnerContactId(String ownerContactId) {
      if (ownerContactId == null) {
        throw new NullPointerException("Null owner_contact_id");
      }
      this.ownerContactId = ownerContactId;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setName(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    /**
     * No null check is needed for a primitive parameter; boxing it marks the field as set.
     */
    @Override
    public Bucket.BucketBuilder setMuted(boolean muted) {
      this.muted = muted;
      return this;
    }

    /**
     * Any long is accepted, including zero and negatives; the value is boxed to mark the field as
     * set.
     */
    @Override
    public Bucket.BucketBuilder setMemberCount(long memberCount) {
      this.memberCount = memberCount;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setSeenMessageIds(String seenMessageIds) {
      if (seenMessageIds == null) {
        throw new NullPointerException("Null seen_message_ids");
      }
      this.seenMessageIds = seenMessageIds;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setNotSeenMessageIds(String notSeenMessageIds) {
      if (notSeenMessageIds == null) {
        throw new NullPointerException("Null not_seen_message_ids");
      }
      this.notSeenMessageIds = notSeenMessageIds;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMsgOwnerId(String msgOwnerId) {
      if (msgOwnerId == null) {
        throw new NullPointerException("Null msg_owner_id");
      }
      this.msgOwnerId = msgOwnerId;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMsgKeywords(String msgKeywords) {
      if (msgKeywords == null) {
        throw new NullPointerException("Null msg_keywords");
      }
      this.msgKeywords = msgKeywords;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMsgThumbnail(String msgThumbnail) {
      if (msgThumbnail == null) {
        throw new NullPointerException("Null msg_thumbnail");
      }
      this.msgThumbnail = msgThumbnail;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMsgSeen(boolean msgSeen) {
      this.msgSeen = msgSeen;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMsgId(String msgId) {
      if (msgId == null) {
        throw new NullPointerException("Null msg_id");
      }
      this.msgId = msgId;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setOldestUnwatchedId(String oldestUnwatchedId) {
      if (oldestUnwatchedId == null) {
        throw new NullPointerException("Null oldest_unwatched_id");
      }
      this.oldestUnwatchedId = oldestUnwatchedId;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setOldestUnwatchedDate(DateTime oldestUnwatchedDate) {
      if (oldestUnwatchedDate == null) {
        throw new NullPointerException("Null oldest_unwatched_date");
      }
      this.oldestUnwatchedDate = oldestUnwatchedDate;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setOldestUnwatchedUrl(String oldestUnwatchedUrl) {
      if (oldestUnwatchedUrl == null) {
        throw new NullPointerException("Null oldest_unwatched_url");
      }
      this.oldestUnwatchedUrl = oldestUnwatchedUrl;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setOldestUnwatchedMimetype(String oldestUnwatchedMimetype) {
      if (oldestUnwatchedMimetype == null) {
        throw new NullPointerException("Null oldest_unwatched_mimetype");
      }
      this.oldestUnwatchedMimetype = oldestUnwatchedMimetype;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setMsgTranscription(String msgTranscription) {
      if (msgTranscription == null) {
        throw new NullPointerException("Null msg_transcription");
      }
      this.msgTranscription = msgTranscription;
      return this;
    }

    @Override
    public Bucket.BucketBuilder setCreateDate(DateTime createDate) {
      if (createDate == null) {
        throw new NullPointerException("Null create_date");
      }
      this.createDate = createDate;
      return this;
    }

    /**
     * Validates the builder and creates a new bucket from its current values. The builder is not
     * reset, so it can be changed and built again, and each call returns a separate object.
     */
    @Override
    public Bucket build() {
      // Collects the names of all unset fields instead of stopping at the first, so one exception
      // reports every gap. Each name is added with a leading space.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.mostRecentActivityDate == null) {
        missing += " most_recent_activity_date";
      }
      if (this.memberIds == null) {
        missing += " member_ids";
      }
      if (this.ownerContactId == null) {
        missing += " owner_contact_id";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.muted == null) {
        missing += " muted";
      }
      if (this.memberCount == null) {
        missing += " member_count";
      }
      if (this.seenMessageIds == null) {
        missing += " seen_message_ids";
      }
      if (this.notSeenMessageIds == null) {
        missing += " not_seen_message_ids";
      }
      if (this.msgOwnerId == null) {
        missing += " msg_owner_id";
      }
      if (this.msgKeywords == null) {
        missing += " msg_keywords";
      }
      if (this.msgThumbnail == null) {
        missing += " msg_thumbnail";
      }
      if (this.msgSeen == null) {
        missing += " msg_seen";
      }
      if (this.msgId == null) {
        missing += " msg_id";
      }
      if (this.oldestUnwatchedId == null) {
        missing += " oldest_unwatched_id";
      }
      if (this.oldestUnwatchedDate == null) {
        missing += " oldest_unwatched_date";
      }
      if (this.oldestUnwatchedUrl == null) {
        missing += " oldest_unwatched_url";
      }
      if (this.oldestUnwatchedMimetype == null) {
        missing += " oldest_unwatched_mimetype";
      }
      if (this.msgTranscription == null) {
        missing += " msg_transcription";
      }
      if (this.createDate == null) {
        missing += " create_date";
      }
      // For example, a builder with only id and type set fails with "Missing required properties:
      // most_recent_activity_date member_ids owner_contact_id" followed by the remaining names in
      // field order. The message has no space before the first name because each name carries its
      // own.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The arguments follow the value constructor's parameter order, and the boxed muted,
      // memberCount and msgSeen are unboxed. The checks above ensure no null reaches unboxing,
      // which would otherwise throw.
      return new BucketImpl(
          this.id,
          this.type,
          this.mostRecentActivityDate,
          this.memberIds,
          this.ownerContactId,
          this.name,
          this.muted,
          this.memberCount,
          this.seenMessageIds,
          this.notSeenMessageIds,
          this.msgOwnerId,
          this.msgKeywords,
          this.msgThumbnail,
          this.msgSeen,
          this.msgId,
          this.oldestUnwatchedId,
          this.oldestUnwatchedDate,
          this.oldestUnwatchedUrl,
          this.oldestUnwatchedMimetype,
          this.msgTranscription,
          this.createDate);
    }
  }

}
