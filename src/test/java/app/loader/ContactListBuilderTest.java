/*
 * Runs ContactListBuilder against call log and contacts rows seeded through TestData on the
 * resolver that TestData.phone() returns. build() fixes presetId at 1 and varies only recentKind:
 * 0 merges calls by number, 1 gives a row per call. buildList fills the passed list in place.
 * applyLabels is tested apart on hand-made Contact objects. Every call time is an offset from one
 * now, so a smaller offset means a newer call.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.CallLog.Calls;

import app.prefs.WidgetSettings;
import app.widget.CallType;
import app.widget.Contact;

import net.mivira.android.contacts.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContactListBuilderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ContentResolver cr;
    /**
     * Read once, so seeded call times and the expected map keys share one base.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        cr = TestData.phone();
    }

    private ArrayList<Contact> build(int recentKind) {
        // These settings are never saved; buildList gets the object itself, so the fields set here
        // take effect without a stored copy.
        WidgetSettings s = new WidgetSettings(ctx, 5);
        s.presetId = 1;
        s.recentKind = recentKind;
        ArrayList<Contact> list = new ArrayList<>();
        ContactListBuilder.buildList(ctx, list, 5, s);
        return list;
    }

    /** J19: newest first, merged by number or one row per call, name and photo from contacts, no number kept. */
    @Test
    public void recentCallsMergedOrPerCall() {
        String ann = TestData.contact(cr, "Ann", false, "555-0101");
        TestData.photo(cr, ann, "file:///nowhere/ann.png");
        TestData.call(cr, "5550101", null, now - 1000, Calls.INCOMING_TYPE);
        TestData.call(cr, "5550202", "Bob", now - 2000, Calls.MISSED_TYPE);
        TestData.call(cr, "5550101", null, now - 3000, Calls.OUTGOING_TYPE);
        // A call with a null number, the oldest, must still become its own row with a null number.
        TestData.call(cr, null, null, now - 4000, Calls.MISSED_TYPE);

        // Merged: Ann's calls at -1000 and -3000 fold into one row, Bob's call is second and the
        // null-number call third, giving 3 rows.
        ArrayList<Contact> merged = build(0);
        assertEquals(3, merged.size());
        Contact a = merged.get(0);
        assertEquals(ann, a.getId());
        assertEquals("Ann", a.getName());
        assertEquals("file:///nowhere/ann.png", a.getPhotoUri());
        // The key order checks that the status map keeps calls newest first.
        assertEquals(Arrays.asList(now - 1000, now - 3000), new ArrayList<>(a.getCallStatuses().keySet()));
        assertEquals(Arrays.asList(CallType.INCOMING, CallType.OUTGOING), new ArrayList<>(a.getCallStatuses().values()));
        assertEquals("5550202", merged.get(1).getNumber());
        assertEquals("Bob", merged.get(1).getDisplayName());
        assertNull(merged.get(1).getId());
        assertNull(merged.get(2).getNumber());

        // Per call: four calls give four rows. Index 2 is Ann's -3000 outgoing call, which still
        // gets her photo from contacts.
        ArrayList<Contact> perCall = build(1);
        assertEquals(4, perCall.size());
        assertEquals(ann, perCall.get(2).getId());
        assertEquals("file:///nowhere/ann.png", perCall.get(2).getPhotoUri());
        assertEquals(CallType.OUTGOING, perCall.get(2).getCallStatuses().get(now - 3000));
        assertNull(perCall.get(3).getNumber());
    }

    /** The limit stops new entries only: later calls of a listed number still add their status. */
    @Test
    public void limitStopsNewEntriesOnly() {
        for (int i = 0; i < 11; i++) {
            // The numbers run 5550110 to 5550120, at -1000 to -11000 ms, so 5550120 is the oldest.
            TestData.call(cr, "55501" + (10 + i), null, now - 1000 * (i + 1), Calls.INCOMING_TYPE);
        }
        TestData.call(cr, "5550110", null, now - 60000, Calls.MISSED_TYPE);
        ArrayList<Contact> list = build(0);
        // Ten rows are kept under these settings, so 5550120 is cut and 5550119 is last at index
        // 9.
        assertEquals(10, list.size());
        assertEquals("5550119", list.get(9).getNumber());
        // The -60000 call is older than all the others and comes after the limit is reached, yet
        // it still lands on 5550110's row at index 0.
        assertEquals(CallType.MISSED, list.get(0).getCallStatuses().get(now - 60000));
        assertEquals(10, build(1).size());
    }

    /** applyLabels gives every contact whose number matches (PhoneNumberUtils.compare) each call's status. */
    @Test
    public void applyLabelsMatchesEveryContact() {
        TestData.call(cr, "5550101", null, now - 1000, Calls.INCOMING_TYPE);
        TestData.call(cr, "5550101", null, now - 2000, Calls.MISSED_TYPE);
        ArrayList<Contact> contacts = new ArrayList<>();
        // The first two forms both match the call number 5550101, so each gets both calls. 5550999
        // matches neither and stays empty.
        for (String n : new String[]{"555-0101", "(555) 0101", "5550999"}) {
            Contact c = new Contact();
            c.setPhoneNumbers(new ArrayList<>(Arrays.asList(n)));
            contacts.add(c);
        }
        ContactListBuilder.applyLabels(ctx, contacts);
        assertEquals(2, contacts.get(0).getCallStatuses().size());
        assertEquals(2, contacts.get(1).getCallStatuses().size());
        assertEquals(0, contacts.get(2).getCallStatuses().size());
    }
}
