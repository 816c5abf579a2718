/*
 * Covers two things: sortContacts on an in-memory list, and loadStarred and loadGroupMembers on a
 * resolver whose provider records every cursor it hands out, so each can be checked as closed.
 * sorted() builds the same four contacts on every call and returns their names in the order
 * sortContacts leaves them. Only presetId and sortOrder change between cases.
 */
package app.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import app.prefs.WidgetSettings;
import app.widget.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.android.providers.contacts.ContactsStandInProvider;

import net.mivira.android.contacts.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ContactsLoader.sortContacts: the orders the setup list and the widget rows are shown in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsLoaderTest {
    private static Contact contact(String name, long... callTimes) {
        Contact contact = new Contact();
        contact.setName(name);
        // Every call is added as incoming, in the given order, so for carl the first time, 300, is
        // his newest call.
        for (long time : callTimes) contact.addCallStatus(time, CallLog.Calls.INCOMING_TYPE);
        return contact;
    }

    private static List<String> sorted(int presetId, int sortOrder) {
        ArrayList<Contact> contacts = new ArrayList<>(Arrays.asList(
                contact("bob"), contact("Ann", 100), contact("carl", 300, 50), contact("Dan", 200)));
        WidgetSettings settings = new WidgetSettings(RuntimeEnvironment.getApplication(), 1);
        settings.presetId = presetId;
        settings.sortOrder = sortOrder;
        ContactsLoader.sortContacts(contacts, settings);
        List<String> names = new ArrayList<>();
        for (Contact c : contacts) names.add(c.getName());
        return names;
    }

    @Test
    public void sortsByNameEitherWayOrByLastCallWithUncalledLast() {
        assertEquals(Arrays.asList("Ann", "bob", "carl", "Dan"), sorted(0, 0));
        assertEquals(Arrays.asList("Dan", "carl", "bob", "Ann"), sorted(0, 1));
        // the newest (first) call counts; contacts without calls go last
        assertEquals(Arrays.asList("carl", "Dan", "Ann", "bob"), sorted(0, 2));
        // recent calls are always newest first, whatever the sort order
        assertEquals(Arrays.asList("carl", "Dan", "Ann", "bob"), sorted(1, 0));
    }

    /** The contacts stand-in, keeping each cursor it hands out. */
    public static class KeepingProvider extends ContactsStandInProvider {
        /**
         * The list is static so the provider instance Robolectric creates and the test read the
         * same list. The test clears it first because static state can outlive a test.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // The cursor is recorded before it is returned, so every cursor a loader receives is
            // checked, whether or not it had rows.
            cursors.add(c);
            return c;
        }
    }

    /** Starred and group members without a number are left out, and their empty phone cursors closed. */
    @Test
    public void starredAndGroupLoadsCloseEveryCursor() {
        TestData.phone();
        KeepingProvider.cursors.clear();
        // Both authorities, joined by a semicolon, go to KeepingProvider, so contacts and call log
        // queries all pass through its query.
        ContentResolver cr = Robolectric.setupContentProvider(KeepingProvider.class,
                ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY).getContext().getContentResolver();
        String ann = TestData.contact(cr, "Ann", true, "111");
        // Bob is starred and in the group but has no number. Ann is expected once from the starred
        // load and once from the group load: 2 entries.
        String bob = TestData.contact(cr, "Bob", true);
        String group = TestData.group(cr, "Friends", ann, bob);
        WidgetSettings settings = new WidgetSettings(RuntimeEnvironment.getApplication(), 1);
        ArrayList<Contact> contacts = new ArrayList<>();
        ContactsLoader.loadStarred(RuntimeEnvironment.getApplication(), contacts, settings);
        ContactsLoader.loadGroupMembers(RuntimeEnvironment.getApplication(), group, contacts, settings);
        assertEquals(2, contacts.size());
        // Bob's empty phone cursors are among these, so each load must close a cursor even when it
        // yields no contact.
        for (Cursor c : KeepingProvider.cursors) assertTrue(c.isClosed());
    }
}
