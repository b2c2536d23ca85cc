package com.lorrera.app.models;

abstract class $$AutoValue_NotificationSetting extends NotificationSetting {

  private final String deliveryChannel;

  private final boolean overrideCanSend;

  $$AutoValue_NotificationSetting(
      String deliveryChannel,
      boolean overrideCanSend) {
    if (deliveryChannel == null) {
      throw new NullPointerException("Null deliveryChannel");
    }
    this.deliveryChannel = deliveryChannel;
    this.overrideCanSend = overrideCanSend;
  }

  @Override
  public String deliveryChannel() {
    return deliveryChannel;
  }

  @Override
  public boolean overrideCanSend() {
    return overrideCanSend;
  }

  @Override
  public String toString() {
    return "NotificationSetting{"
        + "deliveryChannel=" + deliveryChannel
        + ", overrideCanSend=" + overrideCanSend
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof NotificationSetting) {
      NotificationSetting that = (NotificationSetting) o;
      return (this.deliveryChannel.equals(that.deliveryChannel()))
           && (this.overrideCanSend == that.overrideCanSend());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.deliveryChannel.hashCode();
    h *= 1000003;
    h ^= overrideCanSend ? 1231 : 1237;
    return h;
  }

  static final class Builder implements NotificationSetting.Builder {
    private String deliveryChannel;
    private Boolean overrideCanSend;
    Builder() {
    }
    @Override
    public NotificationSetting.Builder deliveryChannel(String deliveryChannel) {
      if (deliveryChannel == null) {
        throw new NullPointerException("Null deliveryChannel");
      }
      this.deliveryChannel = deliveryChannel;
      return this;
    }
    @Override
    public NotificationSetting.Builder overrideCanSend(boolean overrideCanSend) {
      this.overrideCanSend = overrideCanSend;
      return this;
    }
    @Override
    public NotificationSetting build() {
      String missing = "";
      if (this.deliveryChannel == null) {
        missing += " deliveryChannel";
      }
      if (this.overrideCanSend == null) {
        missing += " overrideCanSend";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_NotificationSetting(
          this.deliveryChannel,
          this.overrideCanSend);
    }
  }

}
