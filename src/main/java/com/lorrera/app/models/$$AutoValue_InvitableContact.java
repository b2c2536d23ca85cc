package com.lorrera.app.models;

import android.support.annotation.Nullable;

abstract class $$AutoValue_InvitableContact extends InvitableContact {

  private final String contactId;

  private final String fullName;

  private final String largePictureUrl;

  private final String phone;

  private final String email;

  private final String displayProperty;

  $$AutoValue_InvitableContact(
      String contactId,
      @Nullable String fullName,
      @Nullable String largePictureUrl,
      @Nullable String phone,
      @Nullable String email,
      String displayProperty) {
    if (contactId == null) {
      throw new NullPointerException("Null contactId");
    }
    this.contactId = contactId;
    this.fullName = fullName;
    this.largePictureUrl = largePictureUrl;
    this.phone = phone;
    this.email = email;
    if (displayProperty == null) {
      throw new NullPointerException("Null displayProperty");
    }
    this.displayProperty = displayProperty;
  }

  @Override
  public String contactId() {
    return contactId;
  }

  @Nullable
  @Override
  public String fullName() {
    return fullName;
  }

  @Nullable
  @Override
  public String largePictureUrl() {
    return largePictureUrl;
  }

  @Nullable
  @Override
  public String phone() {
    return phone;
  }

  @Nullable
  @Override
  public String email() {
    return email;
  }

  @Override
  public String displayProperty() {
    return displayProperty;
  }

  @Override
  public String toString() {
    return "InvitableContact{"
        + "contactId=" + contactId
        + ", fullName=" + fullName
        + ", largePictureUrl=" + largePictureUrl
        + ", phone=" + phone
        + ", email=" + email
        + ", displayProperty=" + displayProperty
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InvitableContact) {
      InvitableContact that = (InvitableContact) o;
      return (this.contactId.equals(that.contactId()))
           && ((this.fullName == null) ? (that.fullName() == null) : this.fullName.equals(that.fullName()))
           && ((this.largePictureUrl == null) ? (that.largePictureUrl() == null) : this.largePictureUrl.equals(that.largePictureUrl()))
           && ((this.phone == null) ? (that.phone() == null) : this.phone.equals(that.phone()))
           && ((this.email == null) ? (that.email() == null) : this.email.equals(that.email()))
           && (this.displayProperty.equals(that.displayProperty()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.contactId.hashCode();
    h *= 1000003;
    h ^= (fullName == null) ? 0 : this.fullName.hashCode();
    h *= 1000003;
    h ^= (largePictureUrl == null) ? 0 : this.largePictureUrl.hashCode();
    h *= 1000003;
    h ^= (phone == null) ? 0 : this.phone.hashCode();
    h *= 1000003;
    h ^= (email == null) ? 0 : this.email.hashCode();
    h *= 1000003;
    h ^= this.displayProperty.hashCode();
    return h;
  }

  static final class Builder implements InvitableContact.Builder {
    private String contactId;
    private String fullName;
    private String largePictureUrl;
    private String phone;
    private String email;
    private String displayProperty;
    Builder() {
    }
    @Override
    public InvitableContact.Builder contactId(String contactId) {
      if (contactId == null) {
        throw new NullPointerException("Null contactId");
      }
      this.contactId = contactId;
      return this;
    }
    @Override
    public InvitableContact.Builder fullName(@Nullable String fullName) {
      this.fullName = fullName;
      return this;
    }
    @Override
    public InvitableContact.Builder largePictureUrl(@Nullable String largePictureUrl) {
      this.largePictureUrl = largePictureUrl;
      return this;
    }
    @Override
    public InvitableContact.Builder phone(@Nullable String phone) {
      this.phone = phone;
      return this;
    }
    @Override
    public InvitableContact.Builder email(@Nullable String email) {
      this.email = email;
      return this;
    }
    @Override
    public InvitableContact.Builder displayProperty(String displayProperty) {
      if (displayProperty == null) {
        throw new NullPointerException("Null displayProperty");
      }
      this.displayProperty = displayProperty;
      return this;
    }
    @Override
    public InvitableContact build() {
      String missing = "";
      if (this.contactId == null) {
        missing += " contactId";
      }
      if (this.displayProperty == null) {
        missing += " displayProperty";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InvitableContact(
          this.contactId,
          this.fullName,
          this.largePictureUrl,
          this.phone,
          this.email,
          this.displayProperty);
    }
  }

}
