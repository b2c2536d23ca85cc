package com.lorrera.app.thread.adapter;

/**
 * Mutable holder for one reaction cell: type string, image url, count, sort position and whether
 * the current user chose it. The fields are package-visible and also have setters.
 */
public class ReactionItem {

  boolean selected;
  String url;
  int count;
  String type;
  int position;

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
