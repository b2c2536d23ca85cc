/*
 * Holds a file path plus a flag fixed by whichever factory made the instance. Only instances from
 * createTemporary delete their file in deleteTemporary. exists, absolutePath, size and toFile each
 * build a new java.io.File from the stored path on every call, so they always reflect the disk's
 * current state.
 */
package com.lorrera.app.media;

import android.content.Context;

import com.lorrera.app.utils.FileUtils2;

import java.io.File;
import java.io.Serializable;

/**
 * 临时文件实体类
 */
public class MediaFile implements Serializable {
  private final String path;
  private final boolean temporary;

  /**
   * 构造文件
   */
  public static MediaFile create(String path) {
    return new MediaFile(path, /* temporary */ false);
  }

  /**
   * 创建临时文件
   */
  public static MediaFile createTemporary(String path) {
    return new MediaFile(path, /* temporary */ true);
  }

  private MediaFile(String path, boolean temporary) {
    this.path = path;
    this.temporary = temporary;
  }

  public String getPath() {
    return path;
  }

  public boolean getTemporary() {
    return temporary;
  }

  /**
   * Does nothing for instances made by create. For temporary ones, deletion goes through
   * FileUtils2 with the caller's Context.
   */
  public void deleteTemporary(Context context) {
    if (temporary) {
      FileUtils2.deleteFile(context, path);
    }
  }

  public boolean exists() {
    return new File(path).exists();
  }
  public String absolutePath() {
    return new File(path).getAbsolutePath();
  }
  /**
   * File.length returns 0 for a missing file, so a result of 0 does not tell a missing file from
   * an empty one.
   */
  public long size() {
    return new File(path).length();
  }
  public File toFile() {
    File temp = new File(path);
    return temp;
  }
}
