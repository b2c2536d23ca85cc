package com.lorrera.app.models;

import android.support.annotation.Nullable;

abstract class $$AutoValue_Transcript extends Transcript {

  private final String text;

  private final String keywords;

  private final String subject;

  private final String status;

  private final Float confidence;

  $$AutoValue_Transcript(
      @Nullable String text,
      @Nullable String keywords,
      @Nullable String subject,
      @Nullable String status,
      @Nullable Float confidence) {
    this.text = text;
    this.keywords = keywords;
    this.subject = subject;
    this.status = status;
    this.confidence = confidence;
  }

  @Nullable
  @Override
  public String text() {
    return text;
  }

  @Nullable
  @Override
  public String keywords() {
    return keywords;
  }

  @Nullable
  @Override
  public String subject() {
    return subject;
  }

  @Nullable
  @Override
  public String status() {
    return status;
  }

  @Nullable
  @Override
  public Float confidence() {
    return confidence;
  }

  @Override
  public String toString() {
    return "Transcript{"
        + "text=" + text
        + ", keywords=" + keywords
        + ", subject=" + subject
        + ", status=" + status
        + ", confidence=" + confidence
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Transcript) {
      Transcript that = (Transcript) o;
      return ((this.text == null) ? (that.text() == null) : this.text.equals(that.text()))
           && ((this.keywords == null) ? (that.keywords() == null) : this.keywords.equals(that.keywords()))
           && ((this.subject == null) ? (that.subject() == null) : this.subject.equals(that.subject()))
           && ((this.status == null) ? (that.status() == null) : this.status.equals(that.status()))
           && ((this.confidence == null) ? (that.confidence() == null) : this.confidence.equals(that.confidence()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (text == null) ? 0 : this.text.hashCode();
    h *= 1000003;
    h ^= (keywords == null) ? 0 : this.keywords.hashCode();
    h *= 1000003;
    h ^= (subject == null) ? 0 : this.subject.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : this.status.hashCode();
    h *= 1000003;
    h ^= (confidence == null) ? 0 : this.confidence.hashCode();
    return h;
  }

  static final class Builder extends Transcript.Builder {
    private String text;
    private String keywords;
    private String subject;
    private String status;
    private Float confidence;
    Builder() {
    }
    @Override
    public Transcript.Builder text(@Nullable String text) {
      this.text = text;
      return this;
    }
    @Override
    public Transcript.Builder keywords(@Nullable String keywords) {
      this.keywords = keywords;
      return this;
    }
    @Override
    public Transcript.Builder subject(@Nullable String subject) {
      this.subject = subject;
      return this;
    }
    @Override
    public Transcript.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }
    @Override
    public Transcript.Builder confidence(@Nullable Float confidence) {
      this.confidence = confidence;
      return this;
    }
    @Override
    public Transcript build() {
      return new AutoValue_Transcript(
          this.text,
          this.keywords,
          this.subject,
          this.status,
          this.confidence);
    }
  }

}
