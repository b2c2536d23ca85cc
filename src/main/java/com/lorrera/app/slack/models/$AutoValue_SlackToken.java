/*
 * Immutable token-exchange result: a success flag plus an optional access token and optional error
 * text, compared and hashed over all three.
 */
package com.lorrera.app.slack.models;

import android.support.annotation.Nullable;

abstract class $AutoValue_SlackToken extends SlackToken {

  private final boolean ok;

  private final String access_token;

  private final String error;

  $AutoValue_SlackToken(
      boolean ok,
      @Nullable String access_token,
      @Nullable String error) {
    this.ok = ok;
    this.access_token = access_token;
    this.error = error;
  }

  @Override
  public boolean ok() {
    return ok;
  }

  @Nullable
  @Override
  public String access_token() {
    return access_token;
  }

  @Nullable
  @Override
  public String error() {
    return error;
  }

  @Override
  public String toString() {
    return "SlackToken{"
        + "ok=" + ok + ", "
        + "access_token=" + access_token + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SlackToken) {
      SlackToken that = (SlackToken) o;
      // ok compares with ==; each string matches when both are null or when equals holds.
      return (this.ok == that.ok())
           && ((this.access_token == null) ? (that.access_token() == null) : this.access_token.equals(that.access_token()))
           && ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // true hashes to 1231 and false to 1237, the values Boolean.hashCode uses. With ok true and
    // both strings null, h is ((1000003 ^ 1231) * 1000003) * 1000003, wrapped to an int.
    h ^= ok ? 1231 : 1237;
    h *= 1000003;
    h ^= (access_token == null) ? 0 : this.access_token.hashCode();
    h *= 1000003;
    h ^= (error == null) ? 0 : this.error.hashCode();
    return h;
  }
}
