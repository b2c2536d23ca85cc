package com.lorrera.app;

import java.util.ArrayList;
import java.util.List;

/** The phone's photo library (MediaStore), holding the pictures a test puts in (and no videos). */
public class PhotoLibrary extends android.content.ContentProvider {
    public static final List<String> photos = new ArrayList<>();
    /** Whether the app read the library on the main thread, where it holds up the screen. */
    public static boolean readOnMainThread;

    /** The library, registered as the phone's MediaStore, holding just this picture. */
    public static void holding(String path) {
        photos.clear();
        readOnMainThread = false;
        photos.add(path);
        org.robolectric.Robolectric.setupContentProvider(PhotoLibrary.class, android.provider.MediaStore.AUTHORITY);
    }

    @Override
    public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
        readOnMainThread |= android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
        if (uri.getPath().contains("images")) {
            for (String path : photos) cursor.addRow(new Object[] { path, System.currentTimeMillis() / 1000, "Camera" });
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(android.net.Uri uri) { return null; }
    @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
    @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
}
