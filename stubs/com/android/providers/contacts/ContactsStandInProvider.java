/*
 * Stand-in for the phone's contacts and call-log providers (authorities "com.android.contacts" and
 * "call_log"), which Robolectric does not have. An in-memory SQLite database holds contacts, data
 * rows (phones, group memberships), groups and calls under their ContactsContract / CallLog column
 * names. Tests register it for both authorities (Robolectric splits the string on ';') with
 *   Robolectric.setupContentProvider(ContactsStandInProvider.class,
 *           ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
 * or, alike, Robolectric.buildContentProvider(ContactsStandInProvider.class).create(providerInfo)
 * with providerInfo.authority set to that string. Rows go in through ContentResolver.insert at
 * Contacts.CONTENT_URI, Data.CONTENT_URI (or Phone.CONTENT_URI), Groups.CONTENT_URI and
 * CallLog.Calls.CONTENT_URI.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsStandInProvider extends ContentProvider {
    private static final int CONTACTS = 0, FILTER = 1, DATA = 2, PHONES = 3, GROUPS = 4, CALLS = 5;
    /** Per match code: the table rows are written to, and the table or view they are read from. */
    private static final String[] TABLES = {"contacts", "contacts", "data", "data", "groups", "calls"};
    private static final String[] VIEWS = {"contacts_view", "contacts_view", "data_view", "data_view", "groups", "calls"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so every row is lost with this provider instance,
        // while the phone's real providers keep their data on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, " + Contacts.DISPLAY_NAME + " TEXT, "
                + Contacts.PHOTO_THUMBNAIL_URI + " TEXT, " + Contacts.STARRED + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (" + Data._ID + " INTEGER PRIMARY KEY, " + Data.CONTACT_ID + " INTEGER, "
                + Data.MIMETYPE + " TEXT, " + Data.DATA1 + " TEXT)");
        db.execSQL("CREATE TABLE groups (" + Groups._ID + " INTEGER PRIMARY KEY, " + Groups.TITLE + " TEXT)");
        db.execSQL("CREATE TABLE calls (" + Calls._ID + " INTEGER PRIMARY KEY, " + Calls.NUMBER + " TEXT, "
                + Calls.CACHED_NAME + " TEXT, " + Calls.DATE + " INTEGER, " + Calls.TYPE + " INTEGER)");
        // HAS_PHONE_NUMBER is 1 when the contact has a phone row, else 0
        db.execSQL("CREATE VIEW contacts_view AS SELECT c.*, EXISTS (SELECT 1 FROM data d WHERE d." + Data.CONTACT_ID
                + " = c." + Contacts._ID + " AND d." + Data.MIMETYPE + " = " + DatabaseUtils.sqlEscapeString(Phone.CONTENT_ITEM_TYPE)
                + ") AS " + Contacts.HAS_PHONE_NUMBER + " FROM contacts c");
        // Data rows carry their contact's name, photo and star
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, c." + Contacts.DISPLAY_NAME + ", c." + Contacts.PHOTO_THUMBNAIL_URI
                + ", c." + Contacts.STARRED + " FROM data d JOIN contacts c ON c." + Contacts._ID + " = d." + Data.CONTACT_ID);
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown uri " + uri);
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        ArrayList<String> args = new ArrayList<>();
        String where;
        if (code == PHONES) {
            where = Data.MIMETYPE + " = ?";
            args.add(Phone.CONTENT_ITEM_TYPE);
        } else if (code == FILTER) {
            // Contacts having a phone that PhoneNumberUtils.compare takes for the number in the uri
            StringBuilder ids = new StringBuilder();
            try (Cursor phones = db.query("data", new String[]{Data.CONTACT_ID, Phone.NUMBER}, Data.MIMETYPE + " = ?",
                    new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, null)) {
                while (phones.moveToNext()) {
                    if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(1))) {
                        ids.append(args.isEmpty() ? "?" : ", ?");
                        args.add(phones.getString(0));
                    }
                }
            }
            where = Contacts._ID + " IN (" + ids + ")";
        } else {
            return db.query(VIEWS[code], projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        return db.query(VIEWS[code], projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows inserted at Contacts.CONTENT_URI are stored as given here, while the phone's real
        // contacts provider refuses such inserts because it builds contacts itself from raw
        // contacts.
        int code = match(uri);
        values = new ContentValues(values);
        if (code == PHONES) values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        if (values.containsKey(Data.RAW_CONTACT_ID)) {
            // One raw contact per contact here, so the raw contact id is the contact id
            if (!values.containsKey(Data.CONTACT_ID)) values.put(Data.CONTACT_ID, values.getAsLong(Data.RAW_CONTACT_ID));
            values.remove(Data.RAW_CONTACT_ID);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLES[code], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLES[match(uri)], values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLES[match(uri)], selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the phone's real providers, which report a MIME type for each
        // uri, such as Contacts.CONTENT_TYPE for the contacts table.
        return null;
    }
}
