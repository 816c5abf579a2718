/*
 * Builds real widget rows. Contacts, photos, groups and calls are seeded through TestData, a
 * widget id is registered with the shadow AppWidgetManager, and WidgetSettings are saved for it.
 * MyService then supplies a RemoteViewsFactory, and each RemoteViews row is applied to a View to
 * read texts, images, visibility and the click fill-in intent. The list factory shows the contacts
 * inserted into "Table_<id>"; the stack factory follows presetId. After settings change,
 * onDataSetChanged must run before rows reflect them.
 */
package app.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.db.ContactsDbHelper;
import app.loader2.IconCache;
import app.prefs.DateFormatter;
import app.prefs.WidgetSettings;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;
import net.mivira.android.contacts.service.MyService;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Widget rows from MyService's factories (J14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetFactoryTest {
    /**
     * A fixed timestamp, so formatDate gives the same text here and in the assertion.
     */
    private static final long LAST_CALL = 1577880000000L; // 2020-01-01
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = TestData.phone();
    }

    @Test
    public void listRowsShowSavedContactsWithChosenNumberCallAndPhoto() {
        // Ann has two numbers, and the table row picks 222 as PreferredPhone, so the row must show
        // 222 rather than her first number.
        String ann = TestData.contact(cr, "Ann", false, "111", "222");
        TestData.contact(cr, "Bob", false, "333");
        // The photo URI is built from Ann's id; the same string later serves as the IconCache key.
        Uri photo = Uri.parse("content://com.android.contacts/photo/" + ann);
        TestData.photo(cr, ann, photo.toString());
        // The call's number matches the preferred 222, which gives the row its last-call text and
        // incoming icon.
        TestData.call(cr, "222", "Ann", LAST_CALL, CallLog.Calls.INCOMING_TYPE);
        int id = widget(MyProvider.class);
        WidgetSettings s = new WidgetSettings(app, id);
        // The row background is checked against this colour: its centre pixel must be within a
        // total channel difference of 3 from 0x33, 0x66, 0x99.
        s.itemColor = 0xFF336699;
        s.saveSettings(app);
        SQLiteDatabase db = new ContactsDbHelper(app).getWritableDatabase();
        // The table is named per widget id and must exist before the insert.
        ContactsDbHelper.createTable(db, "Table_" + id);
        ContentValues row = new ContentValues();
        row.put("ContactID", ann);
        row.put("PreferredPhone", "222");
        db.insert("Table_" + id, null, row);

        RemoteViewsService.RemoteViewsFactory f = factory(id, false);
        assertEquals(1, f.getCount());
        View v = row(f, 0);
        assertEquals("Ann", text(v, R.id.tvItemName));
        assertEquals("222", text(v, R.id.tvItemTel));
        assertEquals(DateFormatter.formatDate(app, LAST_CALL), text(v, R.id.item_last_call_status_text));
        assertEquals(View.VISIBLE, v.findViewById(R.id.item_last_call_status_layout).getVisibility());
        assertEquals(R.drawable.incomming_call_s, shadowOf(image(v, R.id.item_last_call_status_image).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvItemImage).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tvItemImage60).getVisibility());
        // assertSame shows the row shows the very bitmap IconCache holds for the URI, not a second
        // decode.
        assertSame(IconCache.getInstance(app).getBitmap(photo.toString()),
                ((BitmapDrawable) image(v, R.id.tvItemImage).getDrawable()).getBitmap());
        Bitmap bg = ((BitmapDrawable) image(v, R.id.item_background).getDrawable()).getBitmap();
        // The centre pixel avoids edges, where corners or shading change the colour more.
        int px = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2); // the item colour, give or take the shading
        // For example, a pixel of 0x34, 0x65, 0x99 differs by 1 + 1 + 0 = 2 and passes.
        assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - 0x33) + Math.abs(Color.green(px) - 0x66)
                + Math.abs(Color.blue(px) - 0x99) <= 3);
        Intent fillIn = fillIn(v);
        assertEquals("222", fillIn.getStringExtra("tel_number"));
        assertEquals(ann, fillIn.getStringExtra("contact_id"));
    }

    /** The stack factory by preset: recent calls (unknown caller, hidden number), starred, a group. */
    @Test
    public void stackRowsFollowThePreset() {
        // Ann is starred and has a number. Bob is not starred and is the only member of Work.
        String ann = TestData.contact(cr, "Ann", true, "111");
        String bob = TestData.contact(cr, "Bob", false, "333");
        TestData.group(cr, "System 1");
        // Two other groups exist before Work, so preset 3 must pick its group by the id passed,
        // not the first one found.
        TestData.group(cr, "System 2");
        String work = TestData.group(cr, "Work", bob);
        // A missed call with a null number is the only call in the log.
        TestData.call(cr, null, null, LAST_CALL, CallLog.Calls.MISSED_TYPE);
        int id = widget(StackViewProvider.class);
        RemoteViewsService.RemoteViewsFactory f = factory(id, true);

        // Preset 1 shows recent calls: the null-number call gets the unknown name, the
        // hidden-number text and the missed icon, and carries no fill-in intent at all.
        preset(id, 1, "0");
        f.onDataSetChanged();
        View v = row(f, 0);
        assertEquals(app.getString(R.string.unknown), text(v, R.id.tvItemName));
        assertEquals(app.getString(R.string.hidden_number), text(v, R.id.tvItemTel));
        assertEquals(R.drawable.missed_call_s, shadowOf(image(v, R.id.item_last_call_status_image).getDrawable()).getCreatedFromResId());
        assertNull(fillIn(v));

        // Preset 2 shows starred contacts: only Ann, with the call status layout and tvItemImage
        // hidden.
        preset(id, 2, "0");
        f.onDataSetChanged();
        assertEquals(1, f.getCount());
        v = row(f, 0);
        assertEquals("Ann", text(v, R.id.tvItemName));
        assertEquals(ann, fillIn(v).getStringExtra("contact_id"));
        assertEquals(View.GONE, v.findViewById(R.id.item_last_call_status_layout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tvItemImage).getVisibility());

        // Preset 3 with Work's id shows only Bob.
        preset(id, 3, work);
        f.onDataSetChanged();
        assertEquals(1, f.getCount());
        assertEquals("Bob", text(row(f, 0), R.id.tvItemName));
    }

    /** A placed widget of this provider, with the size the host reports. */
    private int widget(Class<? extends AppWidgetProvider> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(provider, R.layout.widget);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // The info names the same provider the widget was created for.
        info.provider = new ComponentName(app, provider);
        info.minWidth = 250;
        info.minHeight = 110;
        shadowOf(manager).putWidgetInfo(id, info);
        return id;
    }

    private RemoteViewsService.RemoteViewsFactory factory(int id, boolean stack) {
        // "appWidgetId" is the string of AppWidgetManager.EXTRA_APPWIDGET_ID; IS_STACK_VIEW
        // chooses the stack factory over the list one.
        Intent intent = new Intent().putExtra("appWidgetId", id).putExtra("IS_STACK_VIEW", stack);
        RemoteViewsService.RemoteViewsFactory f =
                Robolectric.buildService(MyService.class).create().get().onGetViewFactory(intent);
        // onCreate and then onDataSetChanged, as a host would call them, so data is loaded before
        // getCount or getViewAt.
        f.onCreate();
        f.onDataSetChanged();
        return f;
    }

    private void preset(int id, int preset, String group) {
        WidgetSettings s = new WidgetSettings(app, id);
        s.presetId = preset;
        // groupId is always saved; presets 1 and 2 get "0".
        s.groupId = group;
        s.saveSettings(app);
    }

    /** The row as the widget's list shows it (a collection child, so its fill-in intent applies). */
    private View row(RemoteViewsService.RemoteViewsFactory f, int position) {
        RemoteViews rv = f.getViewAt(position);
        // Without this flag, the fill-in intent set on the row is not stored on the applied view,
        // and fillIn would return null.
        rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return rv.apply(app, new FrameLayout(app));
    }

    /** The click fill-in the row carries, or null. */
    private static Intent fillIn(View row) {
        Object response = row.getTag(com.android.internal.R.id.fillInIntent);
        // The tag holds a response object whose mFillIntent field is not public, so it is read by
        // reflection.
        return response == null ? null : ReflectionHelpers.getField(response, "mFillIntent");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static ImageView image(View v, int id) {
        return v.findViewById(id);
    }
}
