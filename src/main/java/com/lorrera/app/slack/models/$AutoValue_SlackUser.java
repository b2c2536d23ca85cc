/*
 * Immutable Slack member record. id, team_id, name and profile are required, and deleted is a
 * plain boolean. Because the constructor rejects null for every required field, equals and
 * hashCode call methods on those fields without null checks.
 */
package com.lorrera.app.slack.models;

abstract class $AutoValue_SlackUser extends SlackUser {

  private final String id;

  private final String team_id;

  private final String name;

  private final boolean deleted;

  private final Profile profile;

  $AutoValue_SlackUser(
      String id,
      String team_id,
      String name,
      boolean deleted,
      Profile profile) {
    // Fields are checked in order, so the exception message names the first null one. A parsed
    // user that lacks any of these fields cannot be built.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (team_id == null) {
      throw new NullPointerException("Null team_id");
    }
    this.team_id = team_id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.deleted = deleted;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String team_id() {
    return team_id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public boolean deleted() {
    return deleted;
  }

  @Override
  public Profile profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "SlackUser{"
        + "id=" + id + ", "
        + "team_id=" + team_id + ", "
        + "name=" + name + ", "
        + "deleted=" + deleted + ", "
        + "profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SlackUser) {
      SlackUser that = (SlackUser) o;
      // Profiles compare through Profile's own equals, so two users match only when their whole
      // profiles match.
      return (this.id.equals(that.id()))
           && (this.team_id.equals(that.team_id()))
           && (this.name.equals(that.name()))
           && (this.deleted == that.deleted())
           && (this.profile.equals(that.profile()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.team_id.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    // 1231 stands for true and 1237 for false, as in Boolean.hashCode.
    h ^= deleted ? 1231 : 1237;
    h *= 1000003;
    h ^= this.profile.hashCode();
    return h;
  }
}
