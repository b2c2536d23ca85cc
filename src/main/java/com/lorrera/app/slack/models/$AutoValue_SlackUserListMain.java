/*
 * Immutable user-list response: a success flag, an optional member list and optional error text,
 * compared and hashed by value.
 */
package com.lorrera.app.slack.models;

import android.support.annotation.Nullable;

import java.util.List;

abstract class $AutoValue_SlackUserListMain extends SlackUserListMain {

  private final boolean ok;

  /**
   * The constructor stores the list reference as given, so later changes made through that list
   * show up here.
   */
  private final List<SlackUser> members;

  private final String error;

  $AutoValue_SlackUserListMain(
      boolean ok,
      @Nullable List<SlackUser> members,
      @Nullable String error) {
    this.ok = ok;
    this.members = members;
    this.error = error;
  }

  @Override
  public boolean ok() {
    return ok;
  }

  @Nullable
  @Override
  public List<SlackUser> members() {
    return members;
  }

  @Nullable
  @Override
  public String error() {
    return error;
  }

  @Override
  public String toString() {
    return "SlackUserListMain{"
        + "ok=" + ok + ", "
        + "members=" + members + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SlackUserListMain) {
      SlackUserListMain that = (SlackUserListMain) o;
      return (this.ok == that.ok())
           && ((this.members == null) ? (that.members() == null) : this.members.equals(that.members()))
           && ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= ok ? 1231 : 1237;
    h *= 1000003;
    // The list's hash depends on its elements and their order, which matches the equality check
    // above.
    h ^= (members == null) ? 0 : this.members.hashCode();
    h *= 1000003;
    h ^= (error == null) ? 0 : this.error.hashCode();
    return h;
  }
}
