package com.lorrera.app.api;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.io.File;

/**
 * Moshi adapter that reads and writes a File as its absolute path.
 */
public class FileConverter {

    @ToJson String toJson(File file) {
        return file.getAbsolutePath();
    }

    @FromJson File fromJson(String path) {
        return new File(path);
    }
}
