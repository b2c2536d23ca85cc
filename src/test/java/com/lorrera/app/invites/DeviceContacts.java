package com.lorrera.app.invites;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book for tests: a contacts provider answering the queries the app makes on
 * ContactsContract (contacts, their structured names, emails, phone numbers). Register it with
 * Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY).
 */
public class DeviceContacts extends ContentProvider {

    private static final List<String[]> PEOPLE = new ArrayList<>(); // id, given name, family name, email, phone
    static int queries;

    public static void reset() {
        PEOPLE.clear();
        queries = 0;
    }

    public static void add(String given, String family, String email, String phone) {
        PEOPLE.add(new String[]{String.valueOf(PEOPLE.size() + 1), given, family, email, phone});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queries++;
        String path = uri.getPath();
        MatrixCursor cursor;
        if (path.equals("/contacts")) {
            cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] p : PEOPLE) cursor.addRow(new Object[]{p[0], p[1] + " " + p[2], p[4] == null ? "0" : "1"});
        } else if (path.equals("/data")) {
            cursor = new MatrixCursor(new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME});
            String[] p = person(selection, selectionArgs);
            if (p != null && selection.contains(StructuredName.CONTENT_ITEM_TYPE)) cursor.addRow(new Object[]{p[1], p[2]});
        } else if (path.equals("/data/emails")) {
            cursor = new MatrixCursor(new String[]{Email.DATA, Email.TYPE});
            String[] p = person(selection, selectionArgs);
            if (p != null && p[3] != null) cursor.addRow(new Object[]{p[3], Email.TYPE_WORK});
        } else if (path.equals("/data/phones")) {
            cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
            String[] p = person(selection, selectionArgs);
            if (p != null && p[4] != null) cursor.addRow(new Object[]{p[4], Phone.TYPE_MOBILE});
        } else {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return cursor;
    }

    /** The person a "contact_id = ?" selection names. */
    private static String[] person(String selection, String[] args) {
        if (!selection.contains("contact_id = ?")) throw new IllegalArgumentException(selection);
        for (String[] p : PEOPLE) if (p[0].equals(args[0])) return p;
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
