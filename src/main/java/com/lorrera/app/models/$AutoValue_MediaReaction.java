/*
 * Holds an immutable reaction record: its own id, the media and contact ids it links, a type
 * string and a Joda DateTime creation time. All five values are required. They are checked for
 * null in the constructor and again in each builder setter, so equals and hashCode can call
 * methods on every field directly. The nested Builder collects values through chained setters, and
 * build reports every unset property in one IllegalStateException before it constructs
 * AutoValue_MediaReaction.
 */
package com.lorrera.app.models;

import org.joda.time.DateTime;

abstract class $AutoValue_MediaReaction extends MediaReaction {

  private final String id;

  private final String mediaId;

  private final String contactId;

  private final String type;

  private final DateTime createDate;

  $AutoValue_MediaReaction(
      String id,
      String mediaId,
      String contactId,
      String type,
      DateTime createDate) {
    // The checks run in parameter order, so when several values are null the message names the
    // first. For example, a null id and a null type give "Null id".
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (mediaId == null) {
      throw new NullPointerException("Null mediaId");
    }
    this.mediaId = mediaId;
    if (contactId == null) {
      throw new NullPointerException("Null contactId");
    }
    this.contactId = contactId;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (createDate == null) {
      throw new NullPointerException("Null createDate");
    }
    this.createDate = createDate;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String mediaId() {
    return mediaId;
  }

  @Override
  public String contactId() {
    return contactId;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public DateTime createDate() {
    return createDate;
  }

  @Override
  public String toString() {
    return "MediaReaction{"
        + "id=" + id
        + ", mediaId=" + mediaId
        + ", contactId=" + contactId
        + ", type=" + type
        + ", createDate=" + createDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MediaReaction) {
      MediaReaction that = (MediaReaction) o;
      // createDate is compared with Joda's DateTime.equals, which checks the chronology as well as
      // the instant. The same moment held in two different zones therefore does not compare equal.
      return (this.id.equals(that.id()))
           && (this.mediaId.equals(that.mediaId()))
           && (this.contactId.equals(that.contactId()))
           && (this.type.equals(that.type()))
           && (this.createDate.equals(that.createDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The same multiply-by-1000003-then-XOR mix as the other models, with no null branches because
    // every field is guaranteed non-null.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.mediaId.hashCode();
    h *= 1000003;
    h ^= this.contactId.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.createDate.hashCode();
    return h;
  }

  static final class Builder implements MediaReaction.Builder {
    private String id;
    private String mediaId;
    private String contactId;
    private String type;
    private DateTime createDate;
    Builder() {
    }
    @Override
    public MediaReaction.Builder id(String id) {
      // Setters reject null at once, so the error appears at the call that passed the null rather
      // than at build. A field is null here only if its setter was never called.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public MediaReaction.Builder mediaId(String mediaId) {
      if (mediaId == null) {
        throw new NullPointerException("Null mediaId");
      }
      this.mediaId = mediaId;
      return this;
    }
    @Override
    public MediaReaction.Builder contactId(String contactId) {
      if (contactId == null) {
        throw new NullPointerException("Null contactId");
      }
      this.contactId = contactId;
      return this;
    }
    @Override
    public MediaReaction.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public MediaReaction.Builder createDate(DateTime createDate) {
      if (createDate == null) {
        throw new NullPointerException("Null createDate");
      }
      this.createDate = createDate;
      return this;
    }
    @Override
    public MediaReaction build() {
      // Each unset field adds its name with a leading space. With only id and type set, the
      // exception reads "Missing required properties: mediaId contactId createDate".
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (mediaId == null) {
        missing += " mediaId";
      }
      if (contactId == null) {
        missing += " contactId";
      }
      if (type == null) {
        missing += " type";
      }
      if (createDate == null) {
        missing += " createDate";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The constructor repeats the null checks above, and those checks cannot fire at this point.
      return new AutoValue_MediaReaction(
          this.id,
          this.mediaId,
          this.contactId,
          this.type,
          this.createDate);
    }
  }

}
