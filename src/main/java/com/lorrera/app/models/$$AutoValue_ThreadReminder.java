package com.lorrera.app.models;

import android.support.annotation.Nullable;

abstract class $$AutoValue_ThreadReminder extends ThreadReminder {

  private final String id;

  private final String recipientId;

  private final String threadId;

  private final String timeOfDay;

  private final String timeZone;

  private final String daysOfWeek;

  private final String title;

  private final String body;

  private final String disabledAt;

  $$AutoValue_ThreadReminder(
      String id,
      String recipientId,
      String threadId,
      String timeOfDay,
      String timeZone,
      String daysOfWeek,
      String title,
      String body,
      @Nullable String disabledAt) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (recipientId == null) {
      throw new NullPointerException("Null recipientId");
    }
    this.recipientId = recipientId;
    if (threadId == null) {
      throw new NullPointerException("Null threadId");
    }
    this.threadId = threadId;
    if (timeOfDay == null) {
      throw new NullPointerException("Null timeOfDay");
    }
    this.timeOfDay = timeOfDay;
    if (timeZone == null) {
      throw new NullPointerException("Null timeZone");
    }
    this.timeZone = timeZone;
    if (daysOfWeek == null) {
      throw new NullPointerException("Null daysOfWeek");
    }
    this.daysOfWeek = daysOfWeek;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (body == null) {
      throw new NullPointerException("Null body");
    }
    this.body = body;
    this.disabledAt = disabledAt;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String recipientId() {
    return recipientId;
  }

  @Override
  public String threadId() {
    return threadId;
  }

  @Override
  public String timeOfDay() {
    return timeOfDay;
  }

  @Override
  public String timeZone() {
    return timeZone;
  }

  @Override
  public String daysOfWeek() {
    return daysOfWeek;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String body() {
    return body;
  }

  @Nullable
  @Override
  public String disabledAt() {
    return disabledAt;
  }

  @Override
  public String toString() {
    return "ThreadReminder{"
        + "id=" + id
        + ", recipientId=" + recipientId
        + ", threadId=" + threadId
        + ", timeOfDay=" + timeOfDay
        + ", timeZone=" + timeZone
        + ", daysOfWeek=" + daysOfWeek
        + ", title=" + title
        + ", body=" + body
        + ", disabledAt=" + disabledAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ThreadReminder) {
      ThreadReminder that = (ThreadReminder) o;
      return (this.id.equals(that.id()))
           && (this.recipientId.equals(that.recipientId()))
           && (this.threadId.equals(that.threadId()))
           && (this.timeOfDay.equals(that.timeOfDay()))
           && (this.timeZone.equals(that.timeZone()))
           && (this.daysOfWeek.equals(that.daysOfWeek()))
           && (this.title.equals(that.title()))
           && (this.body.equals(that.body()))
           && ((this.disabledAt == null) ? (that.disabledAt() == null) : this.disabledAt.equals(that.disabledAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.recipientId.hashCode();
    h *= 1000003;
    h ^= this.threadId.hashCode();
    h *= 1000003;
    h ^= this.timeOfDay.hashCode();
    h *= 1000003;
    h ^= this.timeZone.hashCode();
    h *= 1000003;
    h ^= this.daysOfWeek.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.body.hashCode();
    h *= 1000003;
    h ^= (disabledAt == null) ? 0 : this.disabledAt.hashCode();
    return h;
  }

  static final class Builder implements ThreadReminder.Builder {
    private String id;
    private String recipientId;
    private String threadId;
    private String timeOfDay;
    private String timeZone;
    private String daysOfWeek;
    private String title;
    private String body;
    private String disabledAt;
    Builder() {
    }
    @Override
    public ThreadReminder.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public ThreadReminder.Builder recipientId(String recipientId) {
      if (recipientId == null) {
        throw new NullPointerException("Null recipientId");
      }
      this.recipientId = recipientId;
      return this;
    }
    @Override
    public ThreadReminder.Builder threadId(String threadId) {
      if (threadId == null) {
        throw new NullPointerException("Null threadId");
      }
      this.threadId = threadId;
      return this;
    }
    @Override
    public ThreadReminder.Builder timeOfDay(String timeOfDay) {
      if (timeOfDay == null) {
        throw new NullPointerException("Null timeOfDay");
      }
      this.timeOfDay = timeOfDay;
      return this;
    }
    @Override
    public ThreadReminder.Builder timeZone(String timeZone) {
      if (timeZone == null) {
        throw new NullPointerException("Null timeZone");
      }
      this.timeZone = timeZone;
      return this;
    }
    @Override
    public ThreadReminder.Builder daysOfWeek(String daysOfWeek) {
      if (daysOfWeek == null) {
        throw new NullPointerException("Null daysOfWeek");
      }
      this.daysOfWeek = daysOfWeek;
      return this;
    }
    @Override
    public ThreadReminder.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ThreadReminder.Builder body(String body) {
      if (body == null) {
        throw new NullPointerException("Null body");
      }
      this.body = body;
      return this;
    }
    @Override
    public ThreadReminder.Builder disabledAt(@Nullable String disabledAt) {
      this.disabledAt = disabledAt;
      return this;
    }
    @Override
    public ThreadReminder build() {
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.recipientId == null) {
        missing += " recipientId";
      }
      if (this.threadId == null) {
        missing += " threadId";
      }
      if (this.timeOfDay == null) {
        missing += " timeOfDay";
      }
      if (this.timeZone == null) {
        missing += " timeZone";
      }
      if (this.daysOfWeek == null) {
        missing += " daysOfWeek";
      }
      if (this.title == null) {
        missing += " title";
      }
      if (this.body == null) {
        missing += " body";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ThreadReminder(
          this.id,
          this.recipientId,
          this.threadId,
          this.timeOfDay,
          this.timeZone,
          this.daysOfWeek,
          this.title,
          this.body,
          this.disabledAt);
    }
  }

}
