/*
 * Exercises SetupActivity and SetupSVActivity against the contacts and calls built by TestData,
 * the "ContactsWidget" preferences and per-widget SQLite tables named Table_<id>. Each test seeds
 * data, then opens an activity with an app-widget id through open. It drives views and dialogs by
 * clicks, selections and synthetic touches. Afterwards it checks the saved table rows, the
 * preference keys suffixed with the widget id, the activity result and the update broadcast to the
 * widget provider. The helpers idle the main looper after each step, so results posted by loaders
 * and dialogs are applied before any assertion.
 */
package net.mivira.android.contacts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.ContactsDbHelper;
import app.ui.ColorPickerDialog;
import app.ui.LimitDialog;
import app.ui.SettingsDialog;
import app.ui.StoreDialog;
import app.widget.Contact;

import c.b.a.a.a.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The setup screens (SetupActivity, SetupSVActivity): list, presets, look, limit, saving. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the app writes; tests seed it before opening a screen and
     * read it after OK.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ContactsWidget", 0);
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = TestData.phone();
        // GroupsLoader and ContactsLoadTask run their background part at once; their results
        // arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Passes widgetId as EXTRA_APPWIDGET_ID, the way a widget configuration activity is started.
     * It then runs create through resume and idles the main looper, so loader results posted
     * during start-up reach the list before the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> type, int widgetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Passing false skips animation, and idling afterwards lets any selection handling posted to
     * the main looper finish before the caller checks the list.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row from the adapter with no convertView instead of reading a laid-out child,
     * so it works before the ListView has been laid out. The tests below click its check box and
     * spinner and see those changes saved.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.setup_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the activity's selectedContacts, so the result follows the current preset filter and
     * sort order after the latest load.
     */
    private static List<String> names(SetupActivity activity) {
        List<String> names = new ArrayList<>();
        for (Contact contact : activity.selectedContacts) names.add(contact.getName());
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Creates the widget's table through ContactsDbHelper.createTable and inserts the pairs, which
     * are given as alternating contact id and number. It then returns every row as a
     * ContactID-to-PreferredPhone map. With no pairs it only reads, which is how tests check what
     * OK saved, for example {ann=111, bob=221}.
     */
    private Map<String, String> table(int widgetId, String... idPhonePairs) {
        SQLiteDatabase db = new ContactsDbHelper(app).getWritableDatabase();
        ContactsDbHelper.createTable(db, "Table_" + widgetId);
        // Pairs must come in twos, since i+1 is read for every even i.
        for (int i = 0; i < idPhonePairs.length; i += 2) {
            // The id and the number are bound as arguments; only the table name, built from an
            // int, is concatenated into the SQL.
            db.execSQL("INSERT INTO Table_" + widgetId + " (ContactID, PreferredPhone) VALUES (?, ?)",
                    new Object[]{idPhonePairs[i], idPhonePairs[i + 1]});
        }
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = db.query("Table_" + widgetId, new String[]{"ContactID", "PreferredPhone"}, null, null, null, null, null)) {
            while (c.moveToNext()) rows.put(c.getString(0), c.getString(1));
        }
        db.close();
        return rows;
    }

    /**
     * Writes a blank 8×8 bitmap as a real PNG in the cache folder, so a contact's photo Uri points
     * at a file that decodes.
     */
    private File png() throws IOException {
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Robolectric records broadcasts in send order, so the last element is the most recent; an
     * empty list makes get(-1) throw.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void listsContactsAndSavesTheCheckedOnesOnOk() throws IOException {
        String ann = TestData.contact(cr, "Ann", false, "111");
        String bob = TestData.contact(cr, "Bob", false, "221", "222");
        // Cid has no number, which shows that numberless contacts are left out of the list.
        TestData.contact(cr, "Cid", false);
        // Only Ann has a photo and a call, so her row's image and last-call views can be told
        // apart from Bob's.
        TestData.photo(cr, ann, Uri.fromFile(png()).toString());
        TestData.call(cr, "111", "Ann", System.currentTimeMillis(), CallLog.Calls.INCOMING_TYPE);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyProvider.class, R.layout.widget);
        // Bob's saved number is his second one, 222, so the activity should preselect it instead
        // of 221.
        table(id, bob, "222");

        SetupActivity activity = open(SetupActivity.class, id);

        // Cid has no number; Bob is checked from the widget's table, with his saved number
        assertEquals(Arrays.asList("Ann", "Bob"), names(activity));
        View annRow = row(activity, 0), bobRow = row(activity, 1);
        assertEquals("Ann", text(annRow, R.id.setup_item_name));
        assertEquals("111", text(annRow, R.id.setup_item_tel));
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.setup_item_image).getVisibility());
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.item_last_call_status_layout).getVisibility());
        assertFalse(((CheckBox) annRow.findViewById(R.id.setup_item_check)).isChecked());
        Spinner numbers = bobRow.findViewById(R.id.setup_item_tel_spinner);
        assertEquals(View.VISIBLE, numbers.getVisibility());
        assertEquals("222", numbers.getSelectedItem());
        assertEquals(View.GONE, bobRow.findViewById(R.id.setup_item_image).getVisibility());
        assertEquals(View.GONE, bobRow.findViewById(R.id.item_last_call_status_layout).getVisibility());
        assertTrue(((CheckBox) bobRow.findViewById(R.id.setup_item_check)).isChecked());

        // Checking Ann and moving Bob's spinner to position 0 (221) are the two edits that must
        // reach the table.
        annRow.findViewById(R.id.setup_item_check).performClick();
        numbers.setSelection(0);
        // Spinner.setSelection only records the next position, and the layout pass commits it;
        // without it, the save would still read 222.
        numbers.measure(0, 0);
        numbers.layout(0, 0, 200, 50);
        ((TextView) activity.findViewById(R.id.widget_name_edit)).setText("Family");
        activity.findViewById(R.id.setup_ok_button).performClick();

        // The expected table holds Ann with her only number and Bob with the number just picked,
        // so his old 222 row must be replaced.
        Map<String, String> expected = new HashMap<>();
        expected.put(ann, "111");
        expected.put(bob, "221");
        assertEquals(expected, table(id));
        assertEquals("Family", prefs.getString("ShowLabel" + id, null));
        assertTrue(prefs.getBoolean("WidgetPresent" + id, false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the widget id back, as a widget configuration activity must
        // for the launcher to keep the widget.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Saving then asks MyProvider to redraw: the last broadcast is an explicit
        // ACTION_APPWIDGET_UPDATE with this widget id first in EXTRA_APPWIDGET_IDS.
        Intent update = lastBroadcast();
        assertEquals(MyProvider.class.getName(), update.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        assertTrue(activity.isFinishing());

        // a fresh install asks for what the list and its last calls read
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denying all four permissions makes the next activity request them together, under
        // request code 104.
        shadowOf(app).denyPermissions(asked);
        SetupActivity again = open(SetupActivity.class, 99);
        assertEquals(104, shadowOf(again).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
        // Cancel finishes with RESULT_CANCELED and writes no WidgetPresent99 key.
        again.findViewById(R.id.setup_cancel_button).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertFalse(prefs.contains("WidgetPresent99"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the store labels
    public void presetsListTheirContactsAndSortingReloads() {
        TestData.contact(cr, "Ann", true, "111");
        TestData.contact(cr, "Bob", false, "222");
        String cid = TestData.contact(cr, "Cid", false, "333");
        // The first two groups are the ones the loader drops, so Friends becomes preset 3, after
        // position 0 (default), 1 (opens the store) and 2 (Starred).
        TestData.group(cr, "My Contacts");
        TestData.group(cr, "Starred in Android");
        TestData.group(cr, "Friends", cid);
        long now = System.currentTimeMillis();
        // Ann's missed call is a minute older than Bob's outgoing one, and Cid has none, which
        // gives sorting 2 an order distinct from both name orders.
        TestData.call(cr, "111", "Ann", now - 60000, CallLog.Calls.MISSED_TYPE);
        TestData.call(cr, "222", "Bob", now, CallLog.Calls.OUTGOING_TYPE);
        SetupActivity activity = open(SetupActivity.class, 7);
        Spinner presets = activity.findViewById(R.id.main_preset_spinner);
        Spinner sorting = activity.findViewById(R.id.main_sorting_spinner);
        View label = activity.findViewById(R.id.widget_name_tv), edit = activity.findViewById(R.id.widget_name_edit);

        assertEquals(4, presets.getCount());
        assertEquals("Friends", presets.getItemAtPosition(3).toString());
        // The default order is by name, sorting 1 reverses it, and sorting 2 puts the latest call
        // first and the contact without calls last.
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names(activity));
        select(sorting, 1);
        assertEquals(Arrays.asList("Cid", "Bob", "Ann"), names(activity));
        select(sorting, 2);
        assertEquals(Arrays.asList("Bob", "Ann", "Cid"), names(activity));

        // A group or Starred preset filters the list and swaps the editable name for a fixed label
        // showing the preset's title.
        select(presets, 2);
        assertEquals(Arrays.asList("Ann"), names(activity));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("Starred", ((TextView) label).getText().toString());
        select(presets, 3);
        assertEquals(Arrays.asList("Cid"), names(activity));
        assertEquals("Friends", ((TextView) label).getText().toString());

        // Preset 1 filters nothing: it opens StoreDialog and falls back to position 0, so presetId
        // stays 0 and the name can be edited again.
        select(presets, 1);
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store instanceof StoreDialog);
        // both store labels show whole
        for (int id : new int[] {R.id.store1_btn, R.id.store2_btn}) {
            TextView storeLabel = store.findViewById(id);
            // The width left after padding must cover the measured text; a label cut short would
            // have less room than measureText reports.
            assertTrue(storeLabel.getWidth() - storeLabel.getTotalPaddingLeft() - storeLabel.getTotalPaddingRight()
                    >= storeLabel.getPaint().measureText(storeLabel.getText().toString()));
        }
        assertEquals(0, presets.getSelectedItemPosition());
        assertEquals(0, activity.adPreferences.presetId);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // The first store button closes the dialog and starts a view intent on the store app's
        // scheme, carrying this package name.
        store.findViewById(R.id.store1_btn).performClick();
        assertFalse(store.isShowing());
        assertEquals("amzn://apps/android?p=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());

        // Without a store app the store's web page opens
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        select(presets, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.store1_btn).performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        select(presets, 1);
        store = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing.
        store.findViewById(R.id.cancel_btn).performClick();
        assertFalse(store.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A down and an up at the same point with zero times, enough for a view that acts on release.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the picker from the first background-color button, gives its view a 300×90 size so the
     * touch lands at known coordinates, and taps the hue strip. The caller then confirms or
     * cancels.
     */
    private static Dialog pickGreen(SetupActivity activity) {
        activity.findViewById(R.id.setup_bg_color1_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        View view = picker.findViewById(R.id.colorPickerView);
        view.measure(0, 0);
        view.layout(0, 0, 300, 90);
        // the hue strip is the top third: a third of the way along is green
        touch(view, 100, 10);
        return picker;
    }

    @Test
    public void lookIsPickedAndSavedOnOk() {
        // A saved top color and image shape are seeded so that reset visibly overrides them.
        prefs.edit().putInt("BgTopColor7", 0xff123456).putInt("ImageShape", 1).commit();
        SetupActivity activity = open(SetupActivity.class, 7);
        // Reset restores the defaults, bgTopColor 0xaf3fffff and imageShape 0, ignoring the seeded
        // values.
        activity.findViewById(R.id.setup_reset_all).performClick();
        assertEquals(0xaf3fffff, activity.adPreferences.bgTopColor);
        assertEquals(0, activity.adPreferences.imageShape);

        activity.findViewById(R.id.setup_colors_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.contacts_list_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colors_layout).getVisibility());
        Dialog picker = pickGreen(activity);
        // Cancelling the picker leaves the color unchanged.
        picker.findViewById(R.id.cancel).performClick();
        assertFalse(picker.isShowing());
        assertEquals(0xaf3fffff, activity.adPreferences.bgTopColor);
        // Confirming keeps the 0xaf alpha and sets pure green, giving 0xaf00ff00.
        pickGreen(activity).findViewById(R.id.ok).performClick();
        assertEquals(0xaf00ff00, activity.adPreferences.bgTopColor);

        // Rounded image sets ImageShape to 1. A seek-bar progress of 5 is saved as TextSizeAddon
        // 2, so the stored value is not the raw progress.
        activity.findViewById(R.id.rounded_image_btn).performClick();
        ((SeekBar) activity.findViewById(R.id.text_size_seekBar)).setProgress(5);
        // The colors button toggles back from the colors panel to the contact list.
        activity.findViewById(R.id.setup_colors_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_list_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.colors_layout).getVisibility());
        activity.findViewById(R.id.setup_ok_button).performClick();

        assertEquals(0xaf00ff00, prefs.getInt("BgTopColor7", 0));
        // ImageShape is stored without the widget id suffix, unlike BgTopColor7 and
        // TextSizeAddon7, so one value serves every widget.
        assertEquals(1, prefs.getInt("ImageShape", 0));
        assertEquals(2, prefs.getInt("TextSizeAddon7", 0));
    }

    @Test
    public void okForAThirdWidgetShowsTheLimitDialog() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets already have tables; the third is opened and asked to save.
        table(widgets.createWidget(MyProvider.class, R.layout.widget));
        table(widgets.createWidget(MyProvider.class, R.layout.widget));
        int third = widgets.createWidget(MyProvider.class, R.layout.widget);
        SetupActivity activity = open(SetupActivity.class, third);

        // Without the bought limit, OK shows LimitDialog and neither saves nor finishes.
        activity.findViewById(R.id.setup_ok_button).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof LimitDialog);
        assertTrue(limit.isShowing());
        assertFalse(prefs.contains("WidgetPresent" + third));
        assertFalse(activity.isFinishing());
        limit.findViewById(R.id.limit_back_btn).performClick();
        assertFalse(limit.isShowing());

        // With the remove-limit item marked owned, the get-pro button leads to SettingsDialog once
        // the main looper runs what the button posted.
        c_2.markOwned(app.getString(R.string.remove_limit_id));
        activity.findViewById(R.id.setup_ok_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.limit_get_pro_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingsDialog);
        assertTrue(settings.isShowing());

        // the bought limit stays stored after OK, and a fourth widget saves
        settings.findViewById(R.id.settings_back_btn).performClick();
        // OK now saves the third widget and stores RemoveLimit, so a fourth widget saves straight
        // away without the limit dialog.
        activity.findViewById(R.id.setup_ok_button).performClick();
        assertTrue(prefs.getBoolean("WidgetPresent" + third, false));
        assertTrue(prefs.getBoolean("RemoveLimit", false));
        int fourth = widgets.createWidget(MyProvider.class, R.layout.widget);
        open(SetupActivity.class, fourth).findViewById(R.id.setup_ok_button).performClick();
        assertTrue(prefs.getBoolean("WidgetPresent" + fourth, false));
    }

    @Test
    public void stackSetupSavesWhiteItemsForTheStackWidget() {
        String ann = TestData.contact(cr, "Ann", false, "111");
        SetupSVActivity activity = open(SetupSVActivity.class, 9);
        // the stack preview has no large photo views
        assertNull(activity.findViewById(R.id.tvItemImage61));
        GradientDrawable item = (GradientDrawable) activity.findViewById(R.id.whole_item1).getBackground();
        // Preview items start white, 0xffffffff. The saved ItemColor9 is that same value read as a
        // signed int, -1.
        assertEquals(0xffffffff, item.getColor().getDefaultColor());

        row(activity, 0).findViewById(R.id.setup_item_check).performClick();
        activity.findViewById(R.id.setup_ok_button).performClick();

        // Only the first key is checked, which is enough because Ann is the only contact.
        assertEquals(ann, table(9).keySet().iterator().next());
        assertEquals(-1, prefs.getInt("ItemColor9", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A stack setup sends its update to StackViewProvider instead of MyProvider.
        assertEquals(StackViewProvider.class.getName(), lastBroadcast().getComponent().getClassName());
    }
}
