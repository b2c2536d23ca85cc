/*
 * Holds one threads response (an incremental flag, an optional token and a list of summaries) with
 * equality, hashing and a string form over all three fields. The nested Builder collects the same
 * fields through chained setters. Its build checks that the flag and the list were set before
 * constructing AutoValue_ThreadsResponse.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * threadSummaries is rejected when null; incrementalToken may be null (a first sync has none). The
 * list is stored by reference, as given.
 */
abstract class $AutoValue_ThreadsResponse extends ThreadsResponse {
  private final boolean incrementalUpdate;
  private final String incrementalToken;
  private final List<ThreadSummary> threadSummaries;

  $AutoValue_ThreadsResponse(
      boolean incrementalUpdate,
      @Nullable String incrementalToken,
      List<ThreadSummary> threadSummaries) {
    this.incrementalUpdate = incrementalUpdate;
    this.incrementalToken = incrementalToken;
    if (threadSummaries == null) {
      throw new NullPointerException("Null threadSummaries");
    }
    this.threadSummaries = threadSummaries;
  }

  @Override
  public boolean incrementalUpdate() {
    return incrementalUpdate;
  }

  @Nullable
  @Override
  public String incrementalToken() {
    return incrementalToken;
  }

  @Override
  public List<ThreadSummary> threadSummaries() {
    return threadSummaries;
  }

  @Override
  public String toString() {
    return "ThreadsResponse{"
        + "incrementalUpdate=" + incrementalUpdate + ", "
        + "incrementalToken=" + incrementalToken + ", "
        + "threadSummaries=" + threadSummaries
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ThreadsResponse) {
      ThreadsResponse that = (ThreadsResponse) o;
      // Accessors are called on the other side so any ThreadsResponse implementation can compare
      // equal; List.equals compares the summaries element by element in order.
      return (this.incrementalUpdate == that.incrementalUpdate())
           && ((this.incrementalToken == null) ? (that.incrementalToken() == null) : this.incrementalToken.equals(that.incrementalToken()))
           && (this.threadSummaries.equals(that.threadSummaries()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false; with
    // incrementalUpdate true, the hash so far is 1000003 XOR 1231 = 1001100.
    h ^= incrementalUpdate ? 1231 : 1237;
    h *= 1000003;
    h ^= (incrementalToken == null) ? 0 : this.incrementalToken.hashCode();
    h *= 1000003;
    h ^= this.threadSummaries.hashCode();
    return h;
  }

  static final class Builder extends ThreadsResponse.Builder {
    /**
     * Boxed so that null can mean the flag was never set, which a primitive defaulting to false
     * could not tell apart from an explicit false.
     */
    private Boolean incrementalUpdate;
    private String incrementalToken;
    private List<ThreadSummary> threadSummaries;
    Builder() {
    }
    @Override
    public ThreadsResponse.Builder incrementalUpdate(boolean incrementalUpdate) {
      this.incrementalUpdate = incrementalUpdate;
      return this;
    }
    @Override
    public ThreadsResponse.Builder incrementalToken(@Nullable String incrementalToken) {
      // No check here: incrementalToken may stay null, and build accepts that.
      this.incrementalToken = incrementalToken;
      return this;
    }
    @Override
    public ThreadsResponse.Builder threadSummaries(List<ThreadSummary> threadSummaries) {
      // A null list is rejected at the setter, so build's later null check only catches a list
      // that was never set.
      if (threadSummaries == null) {
        throw new NullPointerException("Null threadSummaries");
      }
      this.threadSummaries = threadSummaries;
      return this;
    }
    @Override
    public ThreadsResponse build() {
      // Every missing property is appended with a leading space, so a single exception names them
      // all. For example, the message can end " incrementalUpdate threadSummaries".
      String missing = "";
      if (this.incrementalUpdate == null) {
        missing += " incrementalUpdate";
      }
      if (this.threadSummaries == null) {
        missing += " threadSummaries";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ThreadsResponse(
          this.incrementalUpdate,
          this.incrementalToken,
          this.threadSummaries);
    }
  }

}
