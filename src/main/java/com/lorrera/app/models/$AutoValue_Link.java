/*
 * Holds an immutable web link: a required url and seven optional preview fields such as site name,
 * title, description, image and icon. The constructor rejects a null url and stores the rest as
 * given. equals, hashCode and toString all read the same eight fields, so equal instances hash
 * alike. Because url is never null, it is compared and hashed directly, while each optional field
 * goes through a null check.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

abstract class $AutoValue_Link extends Link {

  private final String url;

  private final String unfurlUrlType;

  private final String unfurlSiteName;

  private final String unfurlTitle;

  private final String unfurlDescription;

  private final String unfurlImageUrl;

  private final String unfurlIconType;

  private final String unfurlIconUrl;

  $AutoValue_Link(
      String url,
      @Nullable String unfurlUrlType,
      @Nullable String unfurlSiteName,
      @Nullable String unfurlTitle,
      @Nullable String unfurlDescription,
      @Nullable String unfurlImageUrl,
      @Nullable String unfurlIconType,
      @Nullable String unfurlIconUrl) {
    // This check keeps url non-null, and equals and hashCode depend on that when they call methods
    // on it without a guard.
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    this.unfurlUrlType = unfurlUrlType;
    this.unfurlSiteName = unfurlSiteName;
    this.unfurlTitle = unfurlTitle;
    this.unfurlDescription = unfurlDescription;
    this.unfurlImageUrl = unfurlImageUrl;
    this.unfurlIconType = unfurlIconType;
    this.unfurlIconUrl = unfurlIconUrl;
  }

  @Override
  public String url() {
    return url;
  }

  @Nullable
  @Override
  public String unfurlUrlType() {
    return unfurlUrlType;
  }

  @Nullable
  @Override
  public String unfurlSiteName() {
    return unfurlSiteName;
  }

  @Nullable
  @Override
  public String unfurlTitle() {
    return unfurlTitle;
  }

  @Nullable
  @Override
  public String unfurlDescription() {
    return unfurlDescription;
  }

  @Nullable
  @Override
  public String unfurlImageUrl() {
    return unfurlImageUrl;
  }

  @Nullable
  @Override
  public String unfurlIconType() {
    return unfurlIconType;
  }

  @Nullable
  @Override
  public String unfurlIconUrl() {
    return unfurlIconUrl;
  }

  @Override
  public String toString() {
    // A null optional field prints as the text "null".
    return "Link{"
        + "url=" + url
        + ", unfurlUrlType=" + unfurlUrlType
        + ", unfurlSiteName=" + unfurlSiteName
        + ", unfurlTitle=" + unfurlTitle
        + ", unfurlDescription=" + unfurlDescription
        + ", unfurlImageUrl=" + unfurlImageUrl
        + ", unfurlIconType=" + unfurlIconType
        + ", unfurlIconUrl=" + unfurlIconUrl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Link) {
      Link that = (Link) o;
      // Compares through the other Link's accessors, so any Link implementation with the same
      // values matches. Each nullable pair is equal when both are null or when equals holds.
      return (this.url.equals(that.url()))
           && ((this.unfurlUrlType == null) ? (that.unfurlUrlType() == null) : this.unfurlUrlType.equals(that.unfurlUrlType()))
           && ((this.unfurlSiteName == null) ? (that.unfurlSiteName() == null) : this.unfurlSiteName.equals(that.unfurlSiteName()))
           && ((this.unfurlTitle == null) ? (that.unfurlTitle() == null) : this.unfurlTitle.equals(that.unfurlTitle()))
           && ((this.unfurlDescription == null) ? (that.unfurlDescription() == null) : this.unfurlDescription.equals(that.unfurlDescription()))
           && ((this.unfurlImageUrl == null) ? (that.unfurlImageUrl() == null) : this.unfurlImageUrl.equals(that.unfurlImageUrl()))
           && ((this.unfurlIconType == null) ? (that.unfurlIconType() == null) : this.unfurlIconType.equals(that.unfurlIconType()))
           && ((this.unfurlIconUrl == null) ? (that.unfurlIconUrl() == null) : this.unfurlIconUrl.equals(that.unfurlIconUrl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field is mixed in by multiplying by 1000003 and XORing in its hash,
    // with 0 for a null field. Overflow wraps. Because field order matters, swapping the values of
    // two fields generally changes the hash.
    int h = 1;
    h *= 1000003;
    h ^= this.url.hashCode();
    h *= 1000003;
    h ^= (unfurlUrlType == null) ? 0 : this.unfurlUrlType.hashCode();
    h *= 1000003;
    h ^= (unfurlSiteName == null) ? 0 : this.unfurlSiteName.hashCode();
    h *= 1000003;
    h ^= (unfurlTitle == null) ? 0 : this.unfurlTitle.hashCode();
    h *= 1000003;
    h ^= (unfurlDescription == null) ? 0 : this.unfurlDescription.hashCode();
    h *= 1000003;
    h ^= (unfurlImageUrl == null) ? 0 : this.unfurlImageUrl.hashCode();
    h *= 1000003;
    h ^= (unfurlIconType == null) ? 0 : this.unfurlIconType.hashCode();
    h *= 1000003;
    h ^= (unfurlIconUrl == null) ? 0 : this.unfurlIconUrl.hashCode();
    return h;
  }

}
