/*
 * Immutable pair of an id string and an int view type, created through the nested builder that
 * ThreadItem.builder() returns. The builder rejects a null id at once and refuses to build until
 * both fields are set. equals accepts any ThreadItem and compares both fields through its getters,
 * and hashCode mixes the same two fields, so equal items hash alike.
 */
package com.lorrera.app.thread.adapter;

final class AutoValue_ThreadItem extends ThreadItem {

  private final String id;
  private final int viewType;

  private AutoValue_ThreadItem(
      String id,
      int viewType) {
    this.id = id;
    this.viewType = viewType;
  }

  @Override
  String getId() {
    return id;
  }

  @Override
  int getViewType() {
    return viewType;
  }

  @Override
  public String toString() {
    return "ThreadItem{"
        + "id=" + id + ", "
        + "viewType=" + viewType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ThreadItem) {
      ThreadItem that = (ThreadItem) o;
      return (this.id.equals(that.getId()))
           && (this.viewType == that.getViewType());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is folded in by multiplying by 1000003 and then XOR-ing, so the order of the
    // fields affects the result.
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= viewType;
    return h;
  }

  static final class AutoValue_ThreadItem_Builder implements ThreadItem.ThreadItemBuilder {
    private String id;
    /**
     * Boxed so that null means setViewType was never called, which build() then reports as
     * missing.
     */
    private Integer viewType;
    AutoValue_ThreadItem_Builder() {
    }
    @Override
    public ThreadItem.ThreadItemBuilder setId(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public ThreadItem.ThreadItemBuilder setViewType(int viewType) {
      this.viewType = viewType;
      return this;
    }
    @Override
    public ThreadItem build() {
      // Collects the name of every unset field before failing, so an empty builder throws with
      // "Missing required properties: id viewType".
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (viewType == null) {
        missing += " viewType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ThreadItem(
          this.id,
          this.viewType);
    }
  }

}
