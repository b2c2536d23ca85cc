package com.lorrera.app.models;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

abstract class $$AutoValue_SendMessageRequest extends SendMessageRequest {

  private final String id;

  private final String authorId;

  private final List<String> tags;

  private final List<String> groupIds;

  private final List<String> recipientIds;

  private final File file;

  private final FileType fileType;

  private final DateTime createdAt;

  private final Status status;

  private final String linkUrl;

  private final List<String> stickerPaths;

  private final String displayName;

  private final boolean addToSaves;

  private final String mentions;

  $$AutoValue_SendMessageRequest(
      String id,
      String authorId,
      List<String> tags,
      @Nullable List<String> groupIds,
      @Nullable List<String> recipientIds,
      @Nullable File file,
      FileType fileType,
      DateTime createdAt,
      Status status,
      @Nullable String linkUrl,
      @Nullable List<String> stickerPaths,
      @Nullable String displayName,
      boolean addToSaves,
      String mentions) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (authorId == null) {
      throw new NullPointerException("Null authorId");
    }
    this.authorId = authorId;
    if (tags == null) {
      throw new NullPointerException("Null tags");
    }
    this.tags = tags;
    this.groupIds = groupIds;
    this.recipientIds = recipientIds;
    this.file = file;
    if (fileType == null) {
      throw new NullPointerException("Null fileType");
    }
    this.fileType = fileType;
    if (createdAt == null) {
      throw new NullPointerException("Null createdAt");
    }
    this.createdAt = createdAt;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    this.linkUrl = linkUrl;
    this.stickerPaths = stickerPaths;
    this.displayName = displayName;
    this.addToSaves = addToSaves;
    if (mentions == null) {
      throw new NullPointerException("Null mentions");
    }
    this.mentions = mentions;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String authorId() {
    return authorId;
  }

  @Override
  public List<String> tags() {
    return tags;
  }

  @Nullable
  @Override
  public List<String> groupIds() {
    return groupIds;
  }

  @Nullable
  @Override
  public List<String> recipientIds() {
    return recipientIds;
  }

  @Nullable
  @Override
  public File file() {
    return file;
  }

  @Override
  public FileType fileType() {
    return fileType;
  }

  @Override
  public DateTime createdAt() {
    return createdAt;
  }

  @Override
  public Status status() {
    return status;
  }

  @Nullable
  @Override
  public String linkUrl() {
    return linkUrl;
  }

  @Nullable
  @Override
  public List<String> stickerPaths() {
    return stickerPaths;
  }

  @Nullable
  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public boolean addToSaves() {
    return addToSaves;
  }

  @Override
  public String mentions() {
    return mentions;
  }

  @Override
  public String toString() {
    return "SendMessageRequest{"
        + "id=" + id
        + ", authorId=" + authorId
        + ", tags=" + tags
        + ", groupIds=" + groupIds
        + ", recipientIds=" + recipientIds
        + ", file=" + file
        + ", fileType=" + fileType
        + ", createdAt=" + createdAt
        + ", status=" + status
        + ", linkUrl=" + linkUrl
        + ", stickerPaths=" + stickerPaths
        + ", displayName=" + displayName
        + ", addToSaves=" + addToSaves
        + ", mentions=" + mentions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SendMessageRequest) {
      SendMessageRequest that = (SendMessageRequest) o;
      return (this.id.equals(that.id()))
           && (this.authorId.equals(that.authorId()))
           && (this.tags.equals(that.tags()))
           && ((this.groupIds == null) ? (that.groupIds() == null) : this.groupIds.equals(that.groupIds()))
           && ((this.recipientIds == null) ? (that.recipientIds() == null) : this.recipientIds.equals(that.recipientIds()))
           && ((this.file == null) ? (that.file() == null) : this.file.equals(that.file()))
           && (this.fileType.equals(that.fileType()))
           && (this.createdAt.equals(that.createdAt()))
           && (this.status.equals(that.status()))
           && ((this.linkUrl == null) ? (that.linkUrl() == null) : this.linkUrl.equals(that.linkUrl()))
           && ((this.stickerPaths == null) ? (that.stickerPaths() == null) : this.stickerPaths.equals(that.stickerPaths()))
           && ((this.displayName == null) ? (that.displayName() == null) : this.displayName.equals(that.displayName()))
           && (this.addToSaves == that.addToSaves())
           && (this.mentions.equals(that.mentions()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.authorId.hashCode();
    h *= 1000003;
    h ^= this.tags.hashCode();
    h *= 1000003;
    h ^= (groupIds == null) ? 0 : this.groupIds.hashCode();
    h *= 1000003;
    h ^= (recipientIds == null) ? 0 : this.recipientIds.hashCode();
    h *= 1000003;
    h ^= (file == null) ? 0 : this.file.hashCode();
    h *= 1000003;
    h ^= this.fileType.hashCode();
    h *= 1000003;
    h ^= this.createdAt.hashCode();
    h *= 1000003;
    h ^= this.status.hashCode();
    h *= 1000003;
    h ^= (linkUrl == null) ? 0 : this.linkUrl.hashCode();
    h *= 1000003;
    h ^= (stickerPaths == null) ? 0 : this.stickerPaths.hashCode();
    h *= 1000003;
    h ^= (displayName == null) ? 0 : this.displayName.hashCode();
    h *= 1000003;
    h ^= addToSaves ? 1231 : 1237;
    h *= 1000003;
    h ^= this.mentions.hashCode();
    return h;
  }

  @Override
  public SendMessageRequest.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder implements SendMessageRequest.Builder {
    private String id;
    private String authorId;
    private List<String> tags;
    private List<String> groupIds;
    private List<String> recipientIds;
    private File file;
    private FileType fileType;
    private DateTime createdAt;
    private Status status;
    private String linkUrl;
    private List<String> stickerPaths;
    private String displayName;
    private Boolean addToSaves;
    private String mentions;
    Builder() {
    }
    private Builder(SendMessageRequest source) {
      this.id = source.id();
      this.authorId = source.authorId();
      this.tags = source.tags();
      this.groupIds = source.groupIds();
      this.recipientIds = source.recipientIds();
      this.file = source.file();
      this.fileType = source.fileType();
      this.createdAt = source.createdAt();
      this.status = source.status();
      this.linkUrl = source.linkUrl();
      this.stickerPaths = source.stickerPaths();
      this.displayName = source.displayName();
      this.addToSaves = source.addToSaves();
      this.mentions = source.mentions();
    }
    @Override
    public SendMessageRequest.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public SendMessageRequest.Builder authorId(String authorId) {
      if (authorId == null) {
        throw new NullPointerException("Null authorId");
      }
      this.authorId = authorId;
      return this;
    }
    @Override
    public SendMessageRequest.Builder tags(List<String> tags) {
      if (tags == null) {
        throw new NullPointerException("Null tags");
      }
      this.tags = tags;
      return this;
    }
    @Override
    public SendMessageRequest.Builder groupIds(@Nullable List<String> groupIds) {
      this.groupIds = groupIds;
      return this;
    }
    @Override
    public SendMessageRequest.Builder recipientIds(@Nullable List<String> recipientIds) {
      this.recipientIds = recipientIds;
      return this;
    }
    @Override
    public SendMessageRequest.Builder file(@Nullable File file) {
      this.file = file;
      return this;
    }
    @Override
    public SendMessageRequest.Builder fileType(FileType fileType) {
      if (fileType == null) {
        throw new NullPointerException("Null fileType");
      }
      this.fileType = fileType;
      return this;
    }
    @Override
    public SendMessageRequest.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public SendMessageRequest.Builder status(Status status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public SendMessageRequest.Builder linkUrl(@Nullable String linkUrl) {
      this.linkUrl = linkUrl;
      return this;
    }
    @Override
    public SendMessageRequest.Builder stickerPaths(@Nullable List<String> stickerPaths) {
      this.stickerPaths = stickerPaths;
      return this;
    }
    @Override
    public SendMessageRequest.Builder displayName(@Nullable String displayName) {
      this.displayName = displayName;
      return this;
    }
    @Override
    public SendMessageRequest.Builder addToSaves(boolean addToSaves) {
      this.addToSaves = addToSaves;
      return this;
    }
    @Override
    public SendMessageRequest.Builder mentions(String mentions) {
      if (mentions == null) {
        throw new NullPointerException("Null mentions");
      }
      this.mentions = mentions;
      return this;
    }
    @Override
    public SendMessageRequest build() {
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.authorId == null) {
        missing += " authorId";
      }
      if (this.tags == null) {
        missing += " tags";
      }
      if (this.fileType == null) {
        missing += " fileType";
      }
      if (this.createdAt == null) {
        missing += " createdAt";
      }
      if (this.status == null) {
        missing += " status";
      }
      if (this.addToSaves == null) {
        missing += " addToSaves";
      }
      if (this.mentions == null) {
        missing += " mentions";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SendMessageRequest(
          this.id,
          this.authorId,
          this.tags,
          this.groupIds,
          this.recipientIds,
          this.file,
          this.fileType,
          this.createdAt,
          this.status,
          this.linkUrl,
          this.stickerPaths,
          this.displayName,
          this.addToSaves,
          this.mentions);
    }
  }

}
