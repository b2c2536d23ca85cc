package com.lorrera.app.camerakit.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Where captured and copied media files live before they are sent: a "media" directory in the
 * app's external files, or in its internal files when external storage is unavailable.
 */
public class MediaFiles {

  public enum MediaType2 {
    IMAGE(".jpg"),
    VIDEO(".mp4");

    private final String extension;

    MediaType2(String extension) {
      this.extension = extension;
    }
  }

  /**
   * Created when missing.
   */
  @NonNull
  public static File getMediaDirectory(@NonNull Context context) {
    File directory = context.getExternalFilesDir("media");
    if (directory == null) {
      directory = new File(context.getFilesDir(), "media");
    }
    directory.mkdirs();
    return directory;
  }

  /**
   * Creates a new empty file with a random name and the type's extension.
   */
  @NonNull
  public static File createMediaFile(@NonNull Context context, @NonNull MediaType2 type) throws IOException {
    File file = new File(getMediaDirectory(context), UUID.randomUUID().toString() + type.extension);
    if (!file.createNewFile()) {
      throw new IOException("Could not create " + file);
    }
    return file;
  }
}
