package com.lorrera.app.models;

abstract class $$AutoValue_InviteStatus extends InviteStatus {

  private final String contactId;

  private final String inviteStatus;

  $$AutoValue_InviteStatus(
      String contactId,
      String inviteStatus) {
    if (contactId == null) {
      throw new NullPointerException("Null contactId");
    }
    this.contactId = contactId;
    if (inviteStatus == null) {
      throw new NullPointerException("Null inviteStatus");
    }
    this.inviteStatus = inviteStatus;
  }

  @Override
  public String contactId() {
    return contactId;
  }

  @Override
  public String inviteStatus() {
    return inviteStatus;
  }

  @Override
  public String toString() {
    return "InviteStatus{"
        + "contactId=" + contactId
        + ", inviteStatus=" + inviteStatus
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InviteStatus) {
      InviteStatus that = (InviteStatus) o;
      return (this.contactId.equals(that.contactId()))
           && (this.inviteStatus.equals(that.inviteStatus()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.contactId.hashCode();
    h *= 1000003;
    h ^= this.inviteStatus.hashCode();
    return h;
  }

  static final class Builder implements InviteStatus.Builder {
    private String contactId;
    private String inviteStatus;
    Builder() {
    }
    @Override
    public InviteStatus.Builder contactId(String contactId) {
      if (contactId == null) {
        throw new NullPointerException("Null contactId");
      }
      this.contactId = contactId;
      return this;
    }
    @Override
    public InviteStatus.Builder inviteStatus(String inviteStatus) {
      if (inviteStatus == null) {
        throw new NullPointerException("Null inviteStatus");
      }
      this.inviteStatus = inviteStatus;
      return this;
    }
    @Override
    public InviteStatus build() {
      String missing = "";
      if (this.contactId == null) {
        missing += " contactId";
      }
      if (this.inviteStatus == null) {
        missing += " inviteStatus";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InviteStatus(
          this.contactId,
          this.inviteStatus);
    }
  }

}
