/*
 * Manages an on-disk folder of media files for in-flight messages through one lazily created
 * shared instance. getInstance picks the root folder and the constructor derives data and media
 * subfolders from it. newMediaFile and clearMediaExcept recreate the media folder before using it.
 * clearMediaExcept also removes the data folder and its files, then deletes each media file that
 * is not in the keep set.
 */
package com.lorrera.app.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.crash.reporting.CrashReporter;
import com.lorrera.app.utils.FileUtils2;

import java.io.File;
import java.util.Set;

public class InflightMessages {
  /**
   * Created on the first getInstance call; later calls ignore the context they are given.
   */
  private static InflightMessages instance;
  @NonNull private final File dataDirectory;
  @NonNull private final File mediaDirectory;

  @NonNull
  public static InflightMessages getInstance(Context context) {
    if (instance == null) {
      File inFlightDirectory = context.getExternalFilesDir("in-flight");

      // getExternalFilesDir returns null when external storage is unavailable. The failure is
      // passed to CrashReporter.logException, and the external cache directory is used instead.
      if (inFlightDirectory == null) {
        CrashReporter.logException(new RuntimeException("could not create in-flight directory"));
        inFlightDirectory = new File(context.getExternalCacheDir(), "in-flight");
      }

      instance = new InflightMessages(inFlightDirectory);
    }

    return instance;
  }

  private InflightMessages(@NonNull File rootDirectory) {
    this.dataDirectory = new File(rootDirectory, "data");
    this.mediaDirectory = new File(rootDirectory, "media");

    // The data folder is not created here; it is only ever deleted.
    ensureDirectoryExists(rootDirectory);
    ensureDirectoryExists(mediaDirectory);
  }

  public void clearMediaExcept(Set<File> keeps) {
    maybeDeleteDataDirectory();
    ensureDirectoryExists(mediaDirectory);
    File[] files = mediaDirectory.listFiles();
    // listFiles returns null when the path is not a readable directory, and then there is nothing
    // to delete.
    if (files == null) {
      return;
    }

    for (File maybeDeletable : files) {
      // Set.contains compares by File.equals, that is by path, so keep entries must use the same
      // path form as listFiles returns, such as mediaDirectory joined with the file name.
      if (!keeps.contains(maybeDeletable)) {
        FileUtils2.deleteFile(this, maybeDeletable);
      }
    }
  }

  private void maybeDeleteDataDirectory() {
    if (dataDirectory.exists()) {
      File[] files = dataDirectory.listFiles();
      for (File file : files) {
        FileUtils2.deleteFile(this, file);
      }

      FileUtils2.deleteFile(this, dataDirectory);
    }
  }

  public File newMediaFile(String fileName) {
    ensureDirectoryExists(mediaDirectory);
    return new File(mediaDirectory, fileName);
  }

  private void ensureDirectoryExists(File directory) {
    FileUtils2.createDirectory(this, directory);
  }
}
