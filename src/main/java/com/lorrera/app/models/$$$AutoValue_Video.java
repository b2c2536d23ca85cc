/*
 * Holds twenty video properties in final fields and supplies their accessors, value-based equals,
 * hashCode and toString, plus a mutable builder. Objects come from the constructor or from
 * Builder.build. build requires id and publicAccessWithinOrg and passes every value to
 * AutoValue_Video. toBuilder copies all properties into a fresh Builder, so a changed copy can be
 * built while the original stays as it is. Only id is null-checked, and lists and maps are stored
 * by reference as passed.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Abstract and package-private; in the shown code, concrete objects come from the AutoValue_Video
 * subclass that build creates.
 */
abstract class $$$AutoValue_Video extends Video {

/**
 * The one reference property that can never be null: both the constructor and the builder's id
 * setter reject null.
 */
private final String id;
private final String organization;
private final String ownerContactId;
private final String mimeType;
private final String url;
private final String transcodedUrl;
private final String publicMediaUrl;
private final String defaultThumbnail;
private final String gifAnim;
/**
 * Primitive here, so it always has a value, unlike the builder's boxed field for it.
 */
private final boolean publicAccessWithinOrg;
private final DateTime createDate;
private final DateTime messageCreateDate;
private final Transcript transcript;
private final List<String> tags;
private final List<String> sharedWith;
/**
 * Boxed, so it holds three states: true, false or null.
 */
private final Boolean watched;
/**
 * Map values are untyped Objects, so equals and hashCode for links depend on those values' own
 * implementations.
 */
private final List<Map<String,Object>> links;
private final Map<String,WatchStatus> watchStatusInfoForWatchers;
private final List<Reaction> reactions;
private final List<Mention> mentions;

/**
 * Stores each reference exactly as given; if a caller later mutates a passed list or map, this
 * object's equals and hashCode results change with it.
 */
$$$AutoValue_Video(
    String id,
    @Nullable String organization,
    @Nullable String ownerContactId,
    @Nullable String mimeType,
    @Nullable String url,
    @Nullable String transcodedUrl,
    @Nullable String publicMediaUrl,
    @Nullable String defaultThumbnail,
    @Nullable String gifAnim,
    boolean publicAccessWithinOrg,
    @Nullable DateTime createDate,
    @Nullable DateTime messageCreateDate,
    @Nullable Transcript transcript,
    @Nullable List<String> tags,
    @Nullable List<String> sharedWith,
    @Nullable Boolean watched,
    @Nullable List<Map<String,Object>> links,
    @Nullable Map<String,WatchStatus> watchStatusInfoForWatchers,
    @Nullable List<Reaction> reactions,
    @Nullable List<Mention> mentions) {
  // Rejecting null here lets equals and hashCode call id's methods without a null branch.
  if (id == null) {
    throw new NullPointerException("Null id");
  }
  this.id = id;
  this.organization = organization;
  this.ownerContactId = ownerContactId;
  this.mimeType = mimeType;
  this.url = url;
  this.transcodedUrl = transcodedUrl;
  this.publicMediaUrl = publicMediaUrl;
  this.defaultThumbnail = defaultThumbnail;
  this.gifAnim = gifAnim;
  this.publicAccessWithinOrg = publicAccessWithinOrg;
  this.createDate = createDate;
  this.messageCreateDate = messageCreateDate;
  this.transcript = transcript;
  this.tags = tags;
  this.sharedWith = sharedWith;
  this.watched = watched;
  this.links = links;
  this.watchStatusInfoForWatchers = watchStatusInfoForWatchers;
  this.reactions = reactions;
  this.mentions = mentions;
}

@Override
public String id() {
  return id;
}

@Override
@Nullable
public String organization() {
  return organization;
}

@Override
@Nullable
public String ownerContactId() {
  return ownerContactId;
}

@Override
@Nullable
public String mimeType() {
  return mimeType;
}

@Override
@Nullable
public String url() {
  return url;
}

@Override
@Nullable
public String transcodedUrl() {
  return transcodedUrl;
}

@Override
@Nullable
public String publicMediaUrl() {
  return publicMediaUrl;
}

@Override
@Nullable
public String defaultThumbnail() {
  return defaultThumbnail;
}

@Override
@Nullable
public String gifAnim() {
  return gifAnim;
}

@Override
public boolean publicAccessWithinOrg() {
  return publicAccessWithinOrg;
}

@Override
@Nullable
public DateTime createDate() {
  return createDate;
}

@Override
@Nullable
public DateTime messageCreateDate() {
  return messageCreateDate;
}

@Override
@Nullable
public Transcript transcript() {
  return transcript;
}

@Override
@Nullable
public List<String> tags() {
  return tags;
}

@Override
@Nullable
public List<String> sharedWith() {
  return sharedWith;
}

@Override
@Nullable
public Boolean watched() {
  return watched;
}

@Override
@Nullable
public List<Map<String,Object>> links() {
  return links;
}

@Override
@Nullable
public Map<String,WatchStatus> watchStatusInfoForWatchers() {
  return watchStatusInfoForWatchers;
}

@Override
@Nullable
public List<Reaction> reactions() {
  return reactions;
}

@Override
@Nullable
public List<Mention> mentions() {
  return mentions;
}

/**
 * Lists every property in declaration order; null values print as "null", and lists and maps print
 * through their own toString.
 */
@Override
public String toString() {
  return "Video{"
      + "id=" + id + ", "
      + "organization=" + organization + ", "
      + "ownerContactId=" + ownerContactId + ", "
      + "mimeType=" + mimeType + ", "
      + "url=" + url + ", "
      + "transcodedUrl=" + transcodedUrl + ", "
      + "publicMediaUrl=" + publicMediaUrl + ", "
      + "defaultThumbnail=" + defaultThumbnail + ", "
      + "gifAnim=" + gifAnim + ", "
      + "publicAccessWithinOrg=" + publicAccessWithinOrg + ", "
      + "createDate=" + createDate + ", "
      + "messageCreateDate=" + messageCreateDate + ", "
      + "transcript=" + transcript + ", "
      + "tags=" + tags + ", "
      + "sharedWith=" + sharedWith + ", "
      + "watched=" + watched + ", "
      + "links=" + links + ", "
      + "watchStatusInfoForWatchers=" + watchStatusInfoForWatchers + ", "
      + "reactions=" + reactions + ", "
      + "mentions=" + mentions
      + "}";
}

@Override
public boolean equals(Object o) {
  if (o == this) {
    return true;
  }
  // Accepts any Video and reads the other side through its accessors rather than its fields, so a
  // different Video subclass with the same values compares equal.
  if (o instanceof Video) {
    Video that = (Video) o;
    // Each nullable property matches when both sides are null or equals agrees; id needs no null
    // branch, and the boolean is compared with ==.
    return (this.id.equals(that.id()))
        && ((this.organization == null) ? (that.organization() == null) : this.organization.equals(that.organization()))
        && ((this.ownerContactId == null) ? (that.ownerContactId() == null) : this.ownerContactId.equals(that.ownerContactId()))
        && ((this.mimeType == null) ? (that.mimeType() == null) : this.mimeType.equals(that.mimeType()))
        && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
        && ((this.transcodedUrl == null) ? (that.transcodedUrl() == null) : this.transcodedUrl.equals(that.transcodedUrl()))
        && ((this.publicMediaUrl == null) ? (that.publicMediaUrl() == null) : this.publicMediaUrl.equals(that.publicMediaUrl()))
        && ((this.defaultThumbnail == null) ? (that.defaultThumbnail() == null) : this.defaultThumbnail.equals(that.defaultThumbnail()))
        && ((this.gifAnim == null) ? (that.gifAnim() == null) : this.gifAnim.equals(that.gifAnim()))
        && (this.publicAccessWithinOrg == that.publicAccessWithinOrg())
        && ((this.createDate == null) ? (that.createDate() == null) : this.createDate.equals(that.createDate()))
        && ((this.messageCreateDate == null) ? (that.messageCreateDate() == null) : this.messageCreateDate.equals(that.messageCreateDate()))
        && ((this.transcript == null) ? (that.transcript() == null) : this.transcript.equals(that.transcript()))
        && ((this.tags == null) ? (that.tags() == null) : this.tags.equals(that.tags()))
        && ((this.sharedWith == null) ? (that.sharedWith() == null) : this.sharedWith.equals(that.sharedWith()))
        && ((this.watched == null) ? (that.watched() == null) : this.watched.equals(that.watched()))
        && ((this.links == null) ? (that.links() == null) : this.links.equals(that.links()))
        && ((this.watchStatusInfoForWatchers == null) ? (that.watchStatusInfoForWatchers() == null) : this.watchStatusInfoForWatchers.equals(that.watchStatusInfoForWatchers()))
        && ((this.reactions == null) ? (that.reactions() == null) : this.reactions.equals(that.reactions()))
        && ((this.mentions == null) ? (that.mentions() == null) : this.mentions.equals(that.mentions()));
  }
  return false;
}

@Override
public int hashCode() {
  // For each property in declaration order, multiplies by 1000003 and XORs in that property's
  // hash, using 0 for null. Example: an id hashing to 5 gives 1000003 ^ 5 = 1000006 after the
  // first step; later multiplications overflow and wrap within int. The result uses the same
  // properties as equals, so equal objects hash alike.
  int h = 1;
  h *= 1000003;
  h ^= id.hashCode();
  h *= 1000003;
  h ^= (organization == null) ? 0 : organization.hashCode();
  h *= 1000003;
  h ^= (ownerContactId == null) ? 0 : ownerContactId.hashCode();
  h *= 1000003;
  h ^= (mimeType == null) ? 0 : mimeType.hashCode();
  h *= 1000003;
  h ^= (url == null) ? 0 : url.hashCode();
  h *= 1000003;
  h ^= (transcodedUrl == null) ? 0 : transcodedUrl.hashCode();
  h *= 1000003;
  h ^= (publicMediaUrl == null) ? 0 : publicMediaUrl.hashCode();
  h *= 1000003;
  h ^= (defaultThumbnail == null) ? 0 : defaultThumbnail.hashCode();
  h *= 1000003;
  h ^= (gifAnim == null) ? 0 : gifAnim.hashCode();
  h *= 1000003;
  // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
  h ^= publicAccessWithinOrg ? 1231 : 1237;
  h *= 1000003;
  h ^= (createDate == null) ? 0 : createDate.hashCode();
  h *= 1000003;
  h ^= (messageCreateDate == null) ? 0 : messageCreateDate.hashCode();
  h *= 1000003;
  h ^= (transcript == null) ? 0 : transcript.hashCode();
  h *= 1000003;
  h ^= (tags == null) ? 0 : tags.hashCode();
  h *= 1000003;
  h ^= (sharedWith == null) ? 0 : sharedWith.hashCode();
  h *= 1000003;
  h ^= (watched == null) ? 0 : watched.hashCode();
  h *= 1000003;
  h ^= (links == null) ? 0 : links.hashCode();
  h *= 1000003;
  h ^= (watchStatusInfoForWatchers == null) ? 0 : watchStatusInfoForWatchers.hashCode();
  h *= 1000003;
  h ^= (reactions == null) ? 0 : reactions.hashCode();
  h *= 1000003;
  h ^= (mentions == null) ? 0 : mentions.hashCode();
  return h;
}

/**
 * The new builder holds copies of the field values, so editing it leaves this object unchanged;
 * lists and maps are shared, not duplicated.
 */
@Override
public Video.Builder toBuilder() {
  return new $$$AutoValue_Video.Builder(this);
}

/**
 * Collects values until build. Every field starts null, and build treats null in id or
 * publicAccessWithinOrg as missing.
 */
static final class Builder implements Video.Builder {
  private String id;
  private String organization;
  private String ownerContactId;
  private String mimeType;
  private String url;
  private String transcodedUrl;
  private String publicMediaUrl;
  private String defaultThumbnail;
  private String gifAnim;
  /**
   * Boxed so that build can tell an unset flag (null) from an explicit false.
   */
  private Boolean publicAccessWithinOrg;
  private DateTime createDate;
  private DateTime messageCreateDate;
  private Transcript transcript;
  private List<String> tags;
  private List<String> sharedWith;
  private Boolean watched;
  private List<Map<String,Object>> links;
  private Map<String,WatchStatus> watchStatusInfoForWatchers;
  private List<Reaction> reactions;
  private List<Mention> mentions;
  /**
   * Starts empty; build fails unless id and publicAccessWithinOrg are set first.
   */
  Builder() {
  }
  /**
   * Reads any Video through its accessors; publicAccessWithinOrg is autoboxed here, so a builder
   * made this way already passes build's checks.
   */
  private Builder(Video source) {
    this.id = source.id();
    this.organization = source.organization();
    this.ownerContactId = source.ownerContactId();
    this.mimeType = source.mimeType();
    this.url = source.url();
    this.transcodedUrl = source.transcodedUrl();
    this.publicMediaUrl = source.publicMediaUrl();
    this.defaultThumbnail = source.defaultThumbnail();
    this.gifAnim = source.gifAnim();
    this.publicAccessWithinOrg = source.publicAccessWithinOrg();
    this.createDate = source.createDate();
    this.messageCreateDate = source.messageCreateDate();
    this.transcript = source.transcript();
    this.tags = source.tags();
    this.sharedWith = source.sharedWith();
    this.watched = source.watched();
    this.links = source.links();
    this.watchStatusInfoForWatchers = source.watchStatusInfoForWatchers();
    this.reactions = source.reactions();
    this.mentions = source.mentions();
  }
  @Override
  public Video.Builder id(String id) {
    // Null throws at once here rather than later in build.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    return this;
  }
  @Override
  public Video.Builder organization(@Nullable String organization) {
    this.organization = organization;
    return this;
  }
  @Override
  public Video.Builder ownerContactId(@Nullable String ownerContactId) {
    this.ownerContactId = ownerContactId;
    return this;
  }
  @Override
  public Video.Builder mimeType(@Nullable String mimeType) {
    this.mimeType = mimeType;
    return this;
  }
  @Override
  public Video.Builder url(@Nullable String url) {
    this.url = url;
    return this;
  }
  @Override
  public Video.Builder transcodedUrl(@Nullable String transcodedUrl) {
    this.transcodedUrl = transcodedUrl;
    return this;
  }
  @Override
  public Video.Builder publicMediaUrl(@Nullable String publicMediaUrl) {
    this.publicMediaUrl = publicMediaUrl;
    return this;
  }
  @Override
  public Video.Builder defaultThumbnail(@Nullable String defaultThumbnail) {
    this.defaultThumbnail = defaultThumbnail;
    return this;
  }
  @Override
  public Video.Builder gifAnim(@Nullable String gifAnim) {
    this.gifAnim = gifAnim;
    return this;
  }
  /**
   * Takes a primitive, so once this is called the boxed field is never null.
   */
  @Override
  public Video.Builder publicAccessWithinOrg(boolean publicAccessWithinOrg) {
    this.publicAccessWithinOrg = publicAccessWithinOrg;
    return this;
  }
  @Override
  public Video.Builder createDate(@Nullable DateTime createDate) {
    this.createDate = createDate;
    return this;
  }
  @Override
  public Video.Builder messageCreateDate(@Nullable DateTime messageCreateDate) {
    this.messageCreateDate = messageCreateDate;
    return this;
  }
  @Override
  public Video.Builder transcript(@Nullable Transcript transcript) {
    this.transcript = transcript;
    return this;
  }
  @Override
  public Video.Builder tags(@Nullable List<String> tags) {
    this.tags = tags;
    return this;
  }
  @Override
  public Video.Builder sharedWith(@Nullable List<String> sharedWith) {
    this.sharedWith = sharedWith;
    return this;
  }
  @Override
  public Video.Builder watched(@Nullable Boolean watched) {
    this.watched = watched;
    return this;
  }
  @Override
  public Video.Builder links(@Nullable List<Map<String,Object>> links) {
    this.links = links;
    return this;
  }
  @Override
  public Video.Builder watchStatusInfoForWatchers(@Nullable Map<String,WatchStatus> watchStatusInfoForWatchers) {
    this.watchStatusInfoForWatchers = watchStatusInfoForWatchers;
    return this;
  }
  @Override
  public Video.Builder reactions(@Nullable List<Reaction> reactions) {
    this.reactions = reactions;
    return this;
  }
  @Override
  public Video.Builder mentions(@Nullable List<Mention> mentions) {
    this.mentions = mentions;
    return this;
  }
  /**
   * Gathers every missing required name before throwing, so one message reports both. Example: a
   * new Builder with only url set throws "Missing required properties: id publicAccessWithinOrg".
   */
  @Override
  public Video build() {
    String missing = "";
    if (this.id == null) {
      missing += " id";
    }
    if (this.publicAccessWithinOrg == null) {
      missing += " publicAccessWithinOrg";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // publicAccessWithinOrg is unboxed here and cannot be null, because the check above would
    // already have thrown. The builder stays usable, and each call makes a new object that shares
    // the same list and map references.
    return new AutoValue_Video(
        this.id,
        this.organization,
        this.ownerContactId,
        this.mimeType,
        this.url,
        this.transcodedUrl,
        this.publicMediaUrl,
        this.defaultThumbnail,
        this.gifAnim,
        this.publicAccessWithinOrg,
        this.createDate,
        this.messageCreateDate,
        this.transcript,
        this.tags,
        this.sharedWith,
        this.watched,
        this.links,
        this.watchStatusInfoForWatchers,
        this.reactions,
        this.mentions);
  }
}

}
