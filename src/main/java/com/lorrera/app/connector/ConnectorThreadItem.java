/*
 * Immutable value object that implements ConversationItem and can only be created through its
 * nested builder. The builder's build call checks that every required property was set before it
 * calls the private constructor. Each interface accessor returns one stored field, but the
 * accessor and field names differ: getTitle yields id, getSubtitle yields title, getId yields
 * senderName, getKey yields coverTitle, getMemberCount yields unwatchedCount and getValue yields
 * keywordSummary. Equality and hashing cover all nine fields, and keywordSummary is the only one
 * allowed to be null.
 */
package com.lorrera.app.connector;

import android.support.annotation.Nullable;

import com.lorrera.app.bucket.Bucket;

final class ConnectorThreadItem extends ConversationItem {
  private final String id;
  private final String title;
  private final boolean isHelpfulUser;
  private final boolean isVideoGroup;
  private final int unwatchedCount;
  private final String senderName;
  private final String coverTitle;
  private final String keywordSummary;
  private final Bucket bucket;


  /**
   * Private so instances come only from ConnectorThreadItemBuilder.build, which has already
   * rejected nulls for every argument except keywordSummary.
   */
  private ConnectorThreadItem(String id,
      String title,
      boolean isHelpfulUser,
      boolean isVideoGroup,
      int unwatchedCount,
      String senderName,
      String coverTitle,
      @Nullable String keywordSummary,
      Bucket bucket) {
    this.id = id;
    this.title = title;
    this.isHelpfulUser = isHelpfulUser;
    this.isVideoGroup = isVideoGroup;
    this.unwatchedCount = unwatchedCount;
    this.senderName = senderName;
    this.coverTitle = coverTitle;
    this.keywordSummary = keywordSummary;
    this.bucket = bucket;
  }

  @Override
  public String getTitle() {
    return id;
  }

  @Override
  public String getSubtitle() {
    return title;
  }

  @Override
  public boolean isHelpful() {
    return isHelpfulUser;
  }

  @Override
  public boolean isGroup() {
    return isVideoGroup;
  }

  @Override
  public int getMemberCount() {
    return unwatchedCount;
  }

  @Override
  public String getId() {
    return senderName;
  }

  @Override
  public String getKey() {
    return coverTitle;
  }

  @Nullable
  @Override
  public String getValue() {
    return keywordSummary;
  }

  @Override
  public Bucket getBucket() {
    return bucket;
  }

  @Override
  public String toString() {
    return "ConnectorThreadItem{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "isHelpfulUser=" + isHelpfulUser + ", "
        + "isVideoGroup=" + isVideoGroup + ", "
        + "unwatchedCount=" + unwatchedCount + ", "
        + "senderName=" + senderName + ", "
        + "coverTitle=" + coverTitle + ", "
        + "keywordSummary=" + keywordSummary + ", "
        + "bucket=" + bucket
        + "}";
  }

  /**
   * Accepts any ConversationItem, not just this class, and compares through the other object's
   * accessors. Each field is matched against the accessor this class returns it from, e.g. this.id
   * against that.getTitle().
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConversationItem) {
      ConversationItem that = (ConversationItem) o;
      // keywordSummary is the only null-tolerant comparison: two nulls are equal, and null against
      // a non-null value is not.
      return (this.id.equals(that.getTitle()))
          && (this.title.equals(that.getSubtitle()))
          && (this.isHelpfulUser == that.isHelpful())
          && (this.isVideoGroup == that.isGroup())
          && (this.unwatchedCount == that.getMemberCount())
          && (this.senderName.equals(that.getId()))
          && (this.coverTitle.equals(that.getKey()))
          && ((this.keywordSummary == null) ? (that.getValue() == null) : this.keywordSummary.equals(that.getValue()))
          && (this.bucket.equals(that.getBucket()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running hash by 1000003 and XORs in the next field, so the same
    // values in a different field order give a different hash; int overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so these booleans
    // hash the way their boxed form would.
    h ^= isHelpfulUser ? 1231 : 1237;
    h *= 1000003;
    h ^= isVideoGroup ? 1231 : 1237;
    h *= 1000003;
    // The count is XORed in unchanged, so a count of 0 leaves the running value as it is at this
    // step.
    h ^= unwatchedCount;
    h *= 1000003;
    h ^= senderName.hashCode();
    h *= 1000003;
    h ^= coverTitle.hashCode();
    h *= 1000003;
    // A null keywordSummary contributes 0, which keeps hashing consistent with equals treating two
    // nulls as equal.
    h ^= (keywordSummary == null) ? 0 : keywordSummary.hashCode();
    h *= 1000003;
    h ^= bucket.hashCode();
    return h;
  }

  /**
   * Mutable builder whose setters return this for chaining. Build does not reset any state, so
   * building twice without changes yields equal items.
   */
  static final class ConnectorThreadItemBuilder implements ConversationItem.Builder {
    private String id;
    private String title;
    /**
     * Boxed types let null mean "never set"; a primitive false or 0 could not be told apart from
     * an explicitly set value.
     */
    private Boolean helpfulUser;
    private Boolean videoGroup;
    private Integer unwatchedCount;
    private String senderName;
    private String coverTitle;
    private String keywordSummary;
    private Bucket bucket;
    ConnectorThreadItemBuilder() {
    }
    /**
     * Null is rejected here at set time with a NullPointerException, while a setter that is never
     * called is only reported later by build. The value becomes the id field, which the built item
     * returns from getTitle.
     */
    @Override
    public ConversationItem.Builder setId(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    /**
     * Stored as title, which the built item returns from getSubtitle.
     */
    @Override
    public ConversationItem.Builder setTitle(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ConversationItem.Builder setHelpful(boolean helpfulUser) {
      this.helpfulUser = helpfulUser;
      return this;
    }
    @Override
    public ConversationItem.Builder setGroup(boolean videoGroup) {
      this.videoGroup = videoGroup;
      return this;
    }
    @Override
    public ConversationItem.Builder setMemberCount(int unwatchedCount) {
      this.unwatchedCount = unwatchedCount;
      return this;
    }
    /**
     * The value passed to setSubtitle is stored as senderName, which the built item returns from
     * getId, not from getSubtitle.
     */
    @Override
    public ConversationItem.Builder setSubtitle(String senderName) {
      if (senderName == null) {
        throw new NullPointerException("Null senderName");
      }
      this.senderName = senderName;
      return this;
    }
    @Override
    public ConversationItem.Builder setKey(String coverTitle) {
      if (coverTitle == null) {
        throw new NullPointerException("Null coverTitle");
      }
      this.coverTitle = coverTitle;
      return this;
    }
    /**
     * Optional: null is accepted here and build does not check it, leaving keywordSummary null.
     */
    @Override
    public ConversationItem.Builder setValue(@Nullable String keywordSummary) {
      this.keywordSummary = keywordSummary;
      return this;
    }
    @Override
    public ConversationItem.Builder setBucket(Bucket bucket) {
      if (bucket == null) {
        throw new NullPointerException("Null bucket");
      }
      this.bucket = bucket;
      return this;
    }
    @Override
    public ConversationItem build() {
      // Collects the name of every unset required property instead of failing at the first one.
      // For example, with only title and bucket unset, the message reads "Missing required
      // properties: title bucket".
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.title == null) {
        missing += " title";
      }
      if (this.helpfulUser == null) {
        // Reported by property name, so an unset setHelpful shows up as isHelpfulUser.
        missing += " isHelpfulUser";
      }
      if (this.videoGroup == null) {
        missing += " isVideoGroup";
      }
      if (this.unwatchedCount == null) {
        missing += " unwatchedCount";
      }
      if (this.senderName == null) {
        missing += " senderName";
      }
      if (this.coverTitle == null) {
        missing += " coverTitle";
      }
      if (this.bucket == null) {
        missing += " bucket";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Auto-unboxing of helpfulUser, videoGroup and unwatchedCount is reached only after the
      // checks above, so it cannot throw a NullPointerException here.
      return new ConnectorThreadItem(
          this.id,
          this.title,
          this.helpfulUser,
          this.videoGroup,
          this.unwatchedCount,
          this.senderName,
          this.coverTitle,
          this.keywordSummary,
          this.bucket);
    }
  }

}
