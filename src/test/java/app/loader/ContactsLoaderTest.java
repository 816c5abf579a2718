package app.loader;

import android.provider.CallLog;

import app.prefs.WidgetSettings;
import app.widget.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** ContactsLoader.sortContacts: the orders the setup list and the widget rows are shown in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsLoaderTest {
    private static Contact contact(String name, long... callTimes) {
        Contact contact = new Contact();
        contact.setName(name);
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
}
