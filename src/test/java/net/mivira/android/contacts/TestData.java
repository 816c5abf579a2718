/*
 * Builds the phone state the tests run against. phone() must be called first: it grants the
 * permissions, registers ContactsStandInProvider under both the contacts and call-log authorities,
 * and returns the resolver the other helpers write through. contact, photo, group and call insert
 * rows with the ContactsContract and CallLog columns the app reads. The new ids come back as
 * strings so tests can pass them on as member ids or selection arguments. call also reloads
 * CallLogLoader so the app sees the new call, and browser makes a view intent for one page
 * resolvable.
 */
package net.mivira.android.contacts;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import app.loader2.CallLogLoader;
import app.loader2.IconCache;

import c.b.a.a.a.c_2;

import com.amazon.device.ads.y;
import com.android.providers.contacts.ContactsStandInProvider;
import com.unity3d.ads.UnityAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the phone's contacts and calls (in the provider stand-in), and a clean state. */
public final class TestData {
    /**
     * Holds static helpers only; there is no instance state.
     */
    private TestData() {
    }

    /** Grants the app's permissions, registers an empty contacts/call-log provider and resets shared state. */
    public static ContentResolver phone() {
        Application app = RuntimeEnvironment.getApplication();
        // These are the same four permissions SetupActivityTest expects a fresh install to
        // request, so granting them keeps screens from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both authorities are joined by ';' so that contacts URIs and call-log URIs resolve to
        // the one provider class.
        Robolectric.setupContentProvider(ContactsStandInProvider.class,
                ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
        // State that outlives a single test is reset here: owned items are cleared and each
        // setFill is set to false. StartActivityTest turns UnityAds fill back on where it expects
        // a banner.
        c_2.clearOwned();
        UnityAds.setFill(false);
        c.e.c.a0.setFill(false);
        y.setFill(false);
        // The objects returned by getInstance are reset and reloaded so they drop icons and calls
        // cached by an earlier test and read the now-empty call log.
        IconCache.getInstance(app).reset();
        CallLogLoader.getInstance(app).reload();
        return app.getContentResolver();
    }

    /** Lets a browser open the page. */
    public static void browser(Uri page) {
        // Only the package and class names are filled in; that is enough for the package manager
        // to report a handler for a view intent on this page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
    }

    /** Adds a contact with its numbers; returns its id. */
    public static String contact(ContentResolver cr, String name, boolean starred, String... numbers) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        v.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        // The contact id is taken from the last segment of the Uri that insert returns and reused
        // as CONTACT_ID for each phone row.
        long id = ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, v));
        // With no numbers, only the contact row is written; SetupActivityTest relies on such a
        // contact being left out of the setup list.
        for (String number : numbers) {
            ContentValues p = new ContentValues();
            p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            cr.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
        }
        return String.valueOf(id);
    }

    /** Gives the contact a photo URI. */
    public static void photo(ContentResolver cr, String contactId, String uri) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, uri);
        // The update matches by _ID with contactId as the selection argument, so an unknown id
        // changes no row.
        cr.update(ContactsContract.Contacts.CONTENT_URI, v, ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
    }

    /** Adds a group (the loader drops the provider's first two groups); returns its id. */
    public static String group(ContentResolver cr, String title, String... memberIds) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Groups.TITLE, title);
        long id = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, v));
        for (String member : memberIds) {
            ContentValues m = new ContentValues();
            // Each membership is a Data row of the GroupMembership MIME type whose GROUP_ROW_ID
            // points at the group just inserted.
            m.put(ContactsContract.Data.CONTACT_ID, member);
            m.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            m.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
            cr.insert(ContactsContract.Data.CONTENT_URI, m);
        }
        return String.valueOf(id);
    }

    /** Adds a call and reloads the app's call log. */
    public static void call(ContentResolver cr, String number, String name, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.TYPE, type);
        cr.insert(CallLog.Calls.CONTENT_URI, v);
        // The loader is reloaded after every insert so the app's call log includes this call
        // before a test opens a screen.
        CallLogLoader.getInstance(RuntimeEnvironment.getApplication()).reload();
    }
}
