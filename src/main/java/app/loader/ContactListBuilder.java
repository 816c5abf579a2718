/*
 * Turns the call log into Contact objects and attaches call history to contact lists. buildList
 * fills the caller's list in place from CallLogLoader's calls, adds data from the contacts
 * provider, caps the list at the settings' recent limit, then hands the list to IconCache. The
 * other loaders call applyLabels to add matching call-log entries to contacts they have already
 * built. Both methods match numbers with PhoneNumberUtils.compare rather than string equality, so
 * differently formatted forms of one number can match.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import app.loader2.CallLogLoader;
import app.loader2.IconCache;
import app.prefs.WidgetSettings;
import app.widget.CallLogEntry;
import app.widget.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactListBuilder {

    /**
     * Cost grows as calls times contacts times numbers per contact. A contact whose several
     * numbers all match one entry gets addCallStatus called once per matching number. A null
     * number on either side is skipped, not compared.
     */
    public static void applyLabels(Context context, ArrayList<Contact> contacts) {
        List<CallLogEntry> logList = CallLogLoader.getInstance(context).getCalls();
        for (CallLogEntry entry : logList) {
            for (Contact contact : contacts) {
                for (String number : contact.getPhoneNumbers()) {
                    if (number != null && entry.number != null) {
                        if (PhoneNumberUtils.compare(context, number, entry.number)) {
                            contact.addCallStatus(entry.date, entry.type);
                        }
                    }
                }
            }
        }
    }

    /**
     * The list is cleared first, so anything passed in is replaced. recentKind 0 merges calls from
     * the same number into one entry, and any other value keeps one entry per call. The widgetId
     * argument is not read here.
     */
    public static void buildList(Context context, ArrayList<Contact> contacts, int widgetId, WidgetSettings settings) {
        contacts.clear();
        if (settings.recentKind == 0) {
            for (CallLogEntry e : CallLogLoader.getInstance(context).getCalls()) {
                Contact c = new Contact();
                c.setNumber(e.number);
                c.setDisplayName(e.name);
                c.addCallStatus(e.date, e.type);
                boolean exists = false;
                // Calls with no number skip both the provider lookup and the duplicate check, so
                // each such call can become its own entry.
                if (e.number != null && e.number.length() > 0) {
                    Uri lookupUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
                    lookupUri = Uri.withAppendedPath(lookupUri,
                            Uri.encode(e.number));
                    Cursor cursor = context.getContentResolver().query(lookupUri, null,
                            null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // If the filter matches several contacts, each row overwrites the
                            // previous one, so the id, name and photo from the final row are kept.
                            while (cursor.moveToNext()) {
                                String contactID = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                String displayName = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String photoUri = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                                c.setId(contactID);
                                c.setName(displayName);
                                c.setPhotoUri(photoUri);
                            }
                        }
                        cursor.close();
                    }
                    // Every earlier entry with an equivalent number gets this call's status, and
                    // exists then stops the new Contact from being added. Example: two calls from
                    // one number, written in two formats, both end up on the first entry.
                    for (Contact earlier : contacts) {
                        if (earlier.getNumber() != null && e.number != null) {
                            if (PhoneNumberUtils.compare(context, earlier.getNumber(), e.number)) {
                                exists = true;
                                earlier.addCallStatus(e.date, e.type);
                            }
                        }
                    }
                }
                // Once the list holds getRecentLimit() entries, no new entries are added. The loop
                // keeps running, so later calls from numbers already listed are still merged in.
                if (!exists && contacts.size() < settings.getRecentLimit()) {
                    contacts.add(c);
                }
            }
        } else {
            // In this mode nothing is merged and the provider's display name is not applied. Only
            // the id and photo are copied, so the name from the call log stays.
            for (CallLogEntry e : CallLogLoader.getInstance(context).getCalls()) {
                Contact c = new Contact();
                c.setNumber(e.number);
                c.setDisplayName(e.name);
                c.addCallStatus(e.date, e.type);
                if (e.number != null && e.number.length() > 0) {
                    Uri lookupUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
                    lookupUri = Uri.withAppendedPath(lookupUri,
                            Uri.encode(e.number));
                    Cursor cursor = context.getContentResolver().query(lookupUri, null,
                            null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String contactID = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                String displayName = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String photoUri = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                                c.setId(contactID);
                                c.setPhotoUri(photoUri);
                            }
                        }
                        cursor.close();
                    }
                }
                if (contacts.size() < settings.getRecentLimit()) {
                    contacts.add(c);
                }
            }
        }
        // Icons load only after the list is final. The flag passes whether the imageShape setting
        // equals 1.
        IconCache.getInstance(context).loadIcons(context, contacts, settings.imageShape == 1);
    }
}
