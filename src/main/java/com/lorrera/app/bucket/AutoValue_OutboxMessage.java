package com.lorrera.app.bucket;

import android.support.annotation.Nullable;

/**
 * One sync_contact row. id, source and status are required; the six contact columns may be null.
 */
final class AutoValue_OutboxMessage extends OutboxMessage {

  private final String id;

  private final String source;

  private final String firstname;

  private final String lastname;

  private final String email;

  private final String phone;

  private final String slack;

  private final String largePictureUrl;

  private final String status;

  private AutoValue_OutboxMessage(
      String id,
      String source,
      @Nullable String firstname,
      @Nullable String lastname,
      @Nullable String email,
      @Nullable String phone,
      @Nullable String slack,
      @Nullable String largePictureUrl,
      String status) {
    this.id = id;
    this.source = source;
    this.firstname = firstname;
    this.lastname = lastname;
    this.email = email;
    this.phone = phone;
    this.slack = slack;
    this.largePictureUrl = largePictureUrl;
    this.status = status;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getSource() {
    return source;
  }

  @Nullable
  @Override
  public String getFirstname() {
    return firstname;
  }

  @Nullable
  @Override
  public String getLastname() {
    return lastname;
  }

  @Nullable
  @Override
  public String getEmail() {
    return email;
  }

  @Nullable
  @Override
  public String getPhone() {
    return phone;
  }

  @Nullable
  @Override
  public String getSlack() {
    return slack;
  }

  @Nullable
  @Override
  public String getLargePictureUrl() {
    return largePictureUrl;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return "OutboxMessage{"
        + "id=" + id + ", "
        + "source=" + source + ", "
        + "firstname=" + firstname + ", "
        + "lastname=" + lastname + ", "
        + "email=" + email + ", "
        + "phone=" + phone + ", "
        + "slack=" + slack + ", "
        + "largePictureUrl=" + largePictureUrl + ", "
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OutboxMessage) {
      OutboxMessage that = (OutboxMessage) o;
      return (this.id.equals(that.getId()))
           && (this.source.equals(that.getSource()))
           && ((this.firstname == null) ? (that.getFirstname() == null) : this.firstname.equals(that.getFirstname()))
           && ((this.lastname == null) ? (that.getLastname() == null) : this.lastname.equals(that.getLastname()))
           && ((this.email == null) ? (that.getEmail() == null) : this.email.equals(that.getEmail()))
           && ((this.phone == null) ? (that.getPhone() == null) : this.phone.equals(that.getPhone()))
           && ((this.slack == null) ? (that.getSlack() == null) : this.slack.equals(that.getSlack()))
           && ((this.largePictureUrl == null) ? (that.getLargePictureUrl() == null) : this.largePictureUrl.equals(that.getLargePictureUrl()))
           && (this.status.equals(that.getStatus()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= source.hashCode();
    h *= 1000003;
    h ^= (firstname == null) ? 0 : firstname.hashCode();
    h *= 1000003;
    h ^= (lastname == null) ? 0 : lastname.hashCode();
    h *= 1000003;
    h ^= (email == null) ? 0 : email.hashCode();
    h *= 1000003;
    h ^= (phone == null) ? 0 : phone.hashCode();
    h *= 1000003;
    h ^= (slack == null) ? 0 : slack.hashCode();
    h *= 1000003;
    h ^= (largePictureUrl == null) ? 0 : largePictureUrl.hashCode();
    h *= 1000003;
    h ^= status.hashCode();
    return h;
  }

  @Override
  public OutboxMessage.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Required setters reject null at once, so build() finds a required property null only when it
   * was never set.
   */
  static final class Builder implements OutboxMessage.Builder {
    private String id;
    private String source;
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String slack;
    private String largePictureUrl;
    private String status;
    Builder() {
    }
    private Builder(OutboxMessage source) {
      this.id = source.getId();
      this.source = source.getSource();
      this.firstname = source.getFirstname();
      this.lastname = source.getLastname();
      this.email = source.getEmail();
      this.phone = source.getPhone();
      this.slack = source.getSlack();
      this.largePictureUrl = source.getLargePictureUrl();
      this.status = source.getStatus();
    }
    @Override
    public OutboxMessage.Builder setId(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public OutboxMessage.Builder setSource(String source) {
      if (source == null) {
        throw new NullPointerException("Null source");
      }
      this.source = source;
      return this;
    }
    @Override
    public OutboxMessage.Builder setFirstname(@Nullable String firstname) {
      this.firstname = firstname;
      return this;
    }
    @Override
    public OutboxMessage.Builder setLastname(@Nullable String lastname) {
      this.lastname = lastname;
      return this;
    }
    @Override
    public OutboxMessage.Builder setEmail(@Nullable String email) {
      this.email = email;
      return this;
    }
    @Override
    public OutboxMessage.Builder setPhone(@Nullable String phone) {
      this.phone = phone;
      return this;
    }
    @Override
    public OutboxMessage.Builder setSlack(@Nullable String slack) {
      this.slack = slack;
      return this;
    }
    @Override
    public OutboxMessage.Builder setLargePictureUrl(@Nullable String largePictureUrl) {
      this.largePictureUrl = largePictureUrl;
      return this;
    }
    @Override
    public OutboxMessage.Builder setStatus(String status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public OutboxMessage build() {
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.source == null) {
        missing += " source";
      }
      if (this.status == null) {
        missing += " status";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_OutboxMessage(
          this.id,
          this.source,
          this.firstname,
          this.lastname,
          this.email,
          this.phone,
          this.slack,
          this.largePictureUrl,
          this.status);
    }
  }

}
