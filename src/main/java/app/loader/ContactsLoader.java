/*
 * Reads contacts from the Android contacts provider and from this app's own database, and fills a
 * caller-supplied list of Contact objects for a widget. Each fill method queries contacts (all,
 * starred, or one group's members) and runs a second phone query per contact. It drops contacts
 * without numbers, then calls ContactListBuilder.applyLabels, sortContacts and IconCache, in that
 * order, so that sorting by call time can see the labels. The fill methods append rather than
 * clear, so a list passed in uncleared keeps its old entries. loadGroups and loadPreferredPhones
 * supply the group choices and each widget's saved phone choices.
 */
package app.loader;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.db.ContactsDbHelper;
import app.loader2.IconCache;
import app.prefs.WidgetSettings;
import app.widget.CallType;
import app.widget.Contact;
import app.widget.LabeledValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads contacts and copies them into the given list
 *
 */
public class ContactsLoader {

    /**
     * Returns one LabeledValue per group, id first and then title. After reading, the first two
     * rows in the provider's order are removed if present, so with one or zero groups the result
     * is empty.
     */
    public static ArrayList<LabeledValue> loadGroups(Context context) {
        ArrayList<LabeledValue> groupList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE
        };

        Cursor cur = cr.query(ContactsContract.Groups.CONTENT_URI,
                projection, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Groups._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Groups.TITLE));
                groupList.add(new LabeledValue(id, name));
            }
            cur.close();
        }
        if (!groupList.isEmpty())
            groupList.remove(0);
        if (!groupList.isEmpty())
            groupList.remove(0);
        return groupList;
    }

    /**
     * Maps contact id to the phone number saved for that widget, read from the table named Table_
     * plus the widget id (for example Table_7 for widget 7). A missing table raises a
     * RuntimeException that is logged, leaving an empty map. When an id appears twice, the last
     * row read wins.
     */
    public static HashMap<String, String> loadPreferredPhones(Context context, int widgetId) {
        ContactsDbHelper dbHelper = new ContactsDbHelper(context);
        HashMap<String, String> result = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String table = "Table_" + widgetId;
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int idColIndex = cursor.getColumnIndex("ContactID");
                int phoneColIndex = cursor.getColumnIndex("PreferredPhone");
                do {
                    result.put(cursor.getString(idColIndex), cursor.getString(phoneColIndex));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.e("ContactsLoader", "No such table Table_" + widgetId);
        }
        db.close();
        return result;
    }

    /**
     * With disableFiltering false, only contacts saved for this widget are loaded. With it true,
     * every contact is loaded and the saved ones are only marked. Without READ_CONTACTS permission
     * no query runs, but labels, sorting and icons still run on whatever the list already holds.
     */
    public static void prepareContacts(Context context, int widgetId, ArrayList<Contact> contacts, WidgetSettings settings, boolean disableFiltering) {
        HashMap<String, String> filter = loadPreferredPhones(context, widgetId);
        Log.e("ContactsLoader", "prepareContactsList 1");
        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
        }
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String contactId = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // A contact is skipped only when it is missing from the saved map and
                    // filtering is on.
                    if (!filter.containsKey(contactId) && !disableFiltering) continue;
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));
                    String photoUri = cur.getString(cur.getColumnIndex(
                            ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                    ArrayList<String> phones = new ArrayList<>();
                    // HAS_PHONE_NUMBER comes back as a string and is parsed. Only contacts flagged
                    // as having a number get the per-contact phone query.
                    if (Integer.parseInt(cur.getString(
                            cur.getColumnIndex(
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?",
                                new String[]{contactId}, null);
                        if (pCur != null && pCur.getCount() > 0) {
                            // The first moveToNext places the cursor on row one, which is read
                            // before the loop reads the rest, so every row is collected in
                            // provider order.
                            pCur.moveToNext();
                            phones.add(pCur.getString(
                                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            while (pCur.moveToNext()) {
                                phones.add(pCur.getString(
                                        pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            }
                            pCur.close();
                        }
                    }
                    Contact contact = new Contact();
                    contact.setId(contactId);
                    contact.setName(name);
                    contact.setPhoneNumbers(phones);
                    // Saved contacts start selected. preferredIndex is set only when the saved
                    // number equals a loaded number exactly as a string. Example: saved 555
                    // against phones [111, 555] gives index 1, while a differently formatted
                    // number leaves the index unset.
                    if (!filter.isEmpty() && filter.containsKey(contactId)) {
                        contact.setAutoSelect(true);
                        String preferredPhone = filter.get(contactId);
                        int preferredIndex = phones.indexOf(preferredPhone);
                        if (preferredIndex != -1) {
                            contact.setPreferredIndex(preferredIndex);
                        }
                    }
                    if (photoUri != null) {
                        contact.setPhotoUri(photoUri);
                    }
                    // Contacts with no phone numbers are never added, even when they are saved for
                    // the widget.
                    if (!phones.isEmpty()) {
                        contacts.add(contact);
                    }
                }
            }
            cur.close();
        }
        Log.e("ContactsLoader", "prepareContactsList 2");
        // Labels must be added before sorting, because the call-time orders read the call statuses
        // that applyLabels adds.
        ContactListBuilder.applyLabels(context, contacts);
        Log.e("ContactsLoader", "prepareContactsList 3");
        if (contacts != null) {
            if (!contacts.isEmpty()) {
                sortContacts(contacts, settings);
            }
        }
        Log.e("ContactsLoader", "prepareContactsList 4");
        // The flag passes whether the imageShape setting equals 1.
        IconCache.getInstance(context).loadIcons(context, contacts, settings.imageShape == 1);
    }

    /**
     * Each Data row of group-membership type whose DATA1 equals groupId gives one contact id.
     * Unlike prepareContacts there is no permission check and no HAS_PHONE_NUMBER test, so every
     * member gets a phone query.
     */
    public static void loadGroupMembers(Context context, String groupId, ArrayList<Contact> contacts, WidgetSettings settings) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // groupId is passed as a bound argument, while the MIME type is a library constant joined
        // into the selection text.
        Cursor cur = cr.query(uri, null, ContactsContract.Data.DATA1 + "= ? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
                new String[]{groupId},
                null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String contactId = cur.getString(
                        cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                String photoUri = cur.getString(cur.getColumnIndex(
                        ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                ArrayList<String> phones = new ArrayList<>();
                Cursor pCur = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = ?",
                        new String[]{contactId}, null);
                if (pCur != null && pCur.getCount() > 0) {
                    pCur.moveToNext();
                    phones.add(pCur.getString(
                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    while (pCur.moveToNext()) {
                        phones.add(pCur.getString(
                                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                    pCur.close();
                } else if (pCur != null) {
                    pCur.close();
                }
                Contact contact = new Contact();
                contact.setId(contactId);
                contact.setName(name);
                contact.setPhoneNumbers(phones);
                if (photoUri != null) {
                    contact.setPhotoUri(photoUri);
                }
                if (!phones.isEmpty()) {
                    contacts.add(contact);
                }
            }
            cur.close();
        }
        ContactListBuilder.applyLabels(context, contacts);
        // Unlike prepareContacts, sorting runs even on an empty list, where Collections.sort
        // changes nothing.
        sortContacts(contacts, settings);
        IconCache.getInstance(context).loadIcons(context, contacts, settings.imageShape == 1);
    }

    /**
     * Selects contacts whose STARRED column is 1, then builds each one the same way as a group
     * member: one phone query per contact, with contacts that have no numbers dropped.
     */
    public static void loadStarred(Context context, ArrayList<Contact> contacts, WidgetSettings settings) {
        Uri lookupUri = ContactsContract.Contacts.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        String selection = ContactsContract.Contacts.STARRED + "='1'";
        Cursor cur = cr.query(lookupUri, null, selection, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String contactId = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                String photoUri = cur.getString(cur.getColumnIndex(
                        ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                ArrayList<String> phones = new ArrayList<>();
                Cursor pCur = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = ?",
                        new String[]{contactId}, null);
                if (pCur != null && pCur.getCount() > 0) {
                    pCur.moveToNext();
                    phones.add(pCur.getString(
                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    while (pCur.moveToNext()) {
                        phones.add(pCur.getString(
                                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                    pCur.close();
                } else if (pCur != null) {
                    pCur.close();
                }
                Contact contact = new Contact();
                contact.setId(contactId);
                contact.setName(name);
                contact.setPhoneNumbers(phones);
                if (photoUri != null) {
                    contact.setPhotoUri(photoUri);
                }
                if (!phones.isEmpty()) {
                    contacts.add(contact);
                }
            }
            cur.close();
        }
        ContactListBuilder.applyLabels(context, contacts);
        sortContacts(contacts, settings);
        IconCache.getInstance(context).loadIcons(context, contacts, settings.imageShape == 1);
    }

    /**
     * Orders the list in place. presetId 1 always sorts by call time. Otherwise sortOrder picks
     * name A to Z (0), name Z to A (1) or call time (2), and any other value leaves the order
     * unchanged. Collections.sort is stable, so ties keep their incoming order.
     */
    public static void sortContacts(ArrayList<Contact> contacts, WidgetSettings settings) {
        if (settings.presetId == 1) {
            Collections.sort(contacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    // Contacts with no call status keep Long.MIN_VALUE and so sort after all
                    // others. The time used is the key of the first entry the status map yields
                    // when iterated; which entry that is depends on the map type Contact uses.
                    long s1 = Long.MIN_VALUE, s2 = Long.MIN_VALUE;
                    if (lhs.getCallStatuses() != null && !lhs.getCallStatuses().isEmpty()) {
                        Map.Entry<Long, CallType> t = lhs.getCallStatuses().entrySet().iterator().next();
                        s1 = t.getKey();
                    }
                    if (rhs.getCallStatuses() != null && !rhs.getCallStatuses().isEmpty()) {
                        Map.Entry<Long, CallType> t = rhs.getCallStatuses().entrySet().iterator().next();
                        s2 = t.getKey();
                    }
                    // Larger keys come first: keys 200 and 100 return -1, which puts 200 ahead.
                    if (s1 > s2) return -1;
                    if (s1 < s2) return 1;
                    return 0;
                }
            });
        } else {
            switch (settings.sortOrder) {
                case 0: {
                    Collections.sort(contacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            // Case is ignored, so alice and Bob sort as alice then Bob.
                            return (lhs.getName().compareToIgnoreCase(rhs.getName()));
                        }
                    });
                }
                break;
                case 1: {
                    Collections.sort(contacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            // The arguments are swapped to reverse the name order.
                            return (rhs.getName().compareToIgnoreCase(lhs.getName()));
                        }
                    });
                }
                break;
                case 2: {
                    Collections.sort(contacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            // Same call-time order as the presetId 1 branch.
                            long s1 = Long.MIN_VALUE, s2 = Long.MIN_VALUE;
                            if (lhs.getCallStatuses() != null && !lhs.getCallStatuses().isEmpty()) {
                                Map.Entry<Long, CallType> t = lhs.getCallStatuses().entrySet().iterator().next();
                                s1 = t.getKey();
                            }
                            if (rhs.getCallStatuses() != null && !rhs.getCallStatuses().isEmpty()) {
                                Map.Entry<Long, CallType> t = rhs.getCallStatuses().entrySet().iterator().next();
                                s2 = t.getKey();
                            }
                            if (s1 > s2) return -1;
                            if (s1 < s2) return 1;
                            return 0;
                        }
                    });
                }
            }
        }

    }
}
