/*
 * Value type for one MessageAdapter row, holding a string id and a view type and built through
 * builder().
 */
package com.lorrera.app.thread.adapter;

abstract class ThreadItem {

  abstract String getId();

  abstract int getViewType();

  public static ThreadItemBuilder builder() {
    return new AutoValue_ThreadItem.AutoValue_ThreadItem_Builder();
  }

  public interface ThreadItemBuilder {
    ThreadItemBuilder setId(String id);

    ThreadItemBuilder setViewType(int viewType);

    ThreadItem build();
  }
}
