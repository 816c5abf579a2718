/*
 * Exercises both widget providers through Robolectric's shadow AppWidgetManager: a widget is
 * created, its WidgetSettings saved, onUpdate called directly, and the view the shadow rendered is
 * inspected and clicked. The check helper covers what both kinds share, while single tests cover
 * header styling, the three row-click actions, the pin callback and cleanup after deletion.
 * Broadcasts and pending intents are delivered only once the main looper is idled, so every send
 * is followed by idle before started activities are read. Native graphics mode lets the test read
 * real pixels from the drawn background.
 */
package net.mivira.android.contacts.widget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.db.ContactsDbHelper;
import app.prefs.WidgetSettings;
import app.widget.ListWidgetFactory;
import app.widget.StackWidgetFactory;

import java.util.Calendar;
import java.util.Map;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;
import net.mivira.android.contacts.activity.SetupActivity;
import net.mivira.android.contacts.activity.SetupSVActivity;
import net.mivira.android.contacts.receiver.CallReactDelayReceiver;
import net.mivira.android.contacts.service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list and stack widgets (J12, J13), row clicks (J15), pinning (J16), removal (J17). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private ContentResolver cr;

    @Before
    public void setUp() {
        // Each test gets the ContentResolver that TestData.phone returns; groups and other data
        // are written through it.
        cr = TestData.phone();
    }

    @Test
    public void listWidgetShowsGroupHeaderListAndButtons() throws Exception {
        TestData.group(cr, "System 1");
        TestData.group(cr, "System 2");
        // Two other groups come first, so the header must find Work by its id rather than take the
        // first group.
        String work = TestData.group(cr, "Work");
        int id = shadowOf(manager).createWidget(MyProvider.class, R.layout.widget);
        WidgetSettings s = new WidgetSettings(app, id);
        s.presetId = 3;
        s.groupId = work;
        s.widgetAction = 1;
        s.textColor = Color.WHITE;
        // All three background stops share one colour, so the centre pixel is that colour wherever
        // the gradient places its stops.
        s.bgTopColor = s.bgMiddleColor = s.bgBottomColor = 0xFF336699;
        s.saveSettings(app);

        View v = check(id, R.id.lvList, SetupActivity.class, ListWidgetFactory.class);
        // With presetId 3 and a group id saved, the title is the group's name, and white text
        // gives the white (_w) icons.
        assertEquals("Work", title(v).getText().toString());
        assertEquals(Color.WHITE, title(v).getCurrentTextColor());
        assertEquals(R.drawable.sms_w, image(v, R.id.widget_action_img));
        assertEquals(R.drawable.setup_w, image(v, R.id.widget_setup_button));
        // a tap on the action icon redraws the widget with what is stored now
        s.presetId = 2;
        s.saveSettings(app);
        // The redraw yields a fresh view from getViewFor. v keeps the first render, which is still
        // used for the background and the template below.
        v.findViewById(R.id.widget_action_img).performClick();
        idle();
        assertEquals(app.getResources().getStringArray(R.array.presets)[2], title(shadowOf(manager).getViewFor(id)).getText().toString());
        Bitmap bg = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.widget_background)).getDrawable()).getBitmap();
        assertEquals(0xFF336699, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        // the row-click template, sent as the launcher sends it with a row's fill-in, texts (action 1)
        PendingIntent template = (PendingIntent) v.findViewById(R.id.lvList).getTag();
        template.send(app, 0, new Intent().putExtra("item_position", 0).putExtra("tel_number", "555"));
        idle();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:555"), sms.getData());
    }

    @Test
    public void stackWidgetShowsPresetHeaderStackAndButtons() throws Exception {
        int id = shadowOf(manager).createWidget(StackViewProvider.class, R.layout.widget_stack_view);
        WidgetSettings s = new WidgetSettings(app, id);
        s.presetId = 2;
        // Colour preset 10 gives a white title and white icons whatever the text colour, as the
        // header cases below also show.
        s.widgetColor = 10;
        s.saveSettings(app);

        View v = check(id, R.id.stackView, SetupSVActivity.class, StackWidgetFactory.class);
        assertEquals(app.getResources().getStringArray(R.array.presets)[2], title(v).getText().toString());
        assertEquals(Color.WHITE, title(v).getCurrentTextColor());
        assertEquals(R.drawable.call_w, image(v, R.id.widget_action_img));
        PendingIntent template = (PendingIntent) v.findViewById(R.id.stackView).getTag();
        // Besides the action and id that check() tested, the stack's click template names
        // StackViewProvider as its receiver.
        assertEquals(StackViewProvider.class.getName(), shadowOf(template).getSavedIntent().getComponent().getClassName());
    }

    /** applyStyle: icons and title colour by the colour preset, or by the text colour's luminance, and the action. */
    @Test
    public void headerIconsFollowColourAndAction() {
        int id = shadowOf(manager).createWidget(MyProvider.class, R.layout.widget);
        // {widgetColor, textColor, action, action icon, setup icon, title colour}
        int[][] cases = {
                {3, Color.WHITE, 0, R.drawable.call_b, R.drawable.setup_b, Color.BLACK},
                {3, Color.WHITE, 1, R.drawable.sms_b, R.drawable.setup_b, Color.BLACK},
                {10, Color.BLACK, 1, R.drawable.sms_w, R.drawable.setup_w, Color.WHITE},
                {0, 0xFF00FF00, 0, R.drawable.call_b, R.drawable.setup_b, 0xFF00FF00}, // luminance 149.7
                {0, 0xFF808080, 1, R.drawable.sms_b, R.drawable.setup_b, 0xFF808080},
                {0, 0xFFEEEEEE, 0, R.drawable.call_w, R.drawable.setup_w, 0xFFEEEEEE},
        };
        // Presets 3 and 10 fix black or white icons and title over any text colour. Preset 0 keeps
        // the text colour for the title and picks icons by its luminance, 0.299 R + 0.587 G +
        // 0.114 B. Pure green gives 0.587 × 255 ≈ 149.7 and grey 0x80 gives 128, both with black
        // icons, while 0xEE gives 238 and white icons.
        for (int[] c : cases) {
            WidgetSettings s = new WidgetSettings(app, id);
            s.widgetColor = c[0];
            s.textColor = c[1];
            s.widgetAction = c[2];
            s.showLabel = "Family";
            s.saveSettings(app);
            View v = update(id);
            String at = "case widgetColor " + c[0] + " textColor " + Integer.toHexString(c[1]) + " action " + c[2];
            assertEquals(at, c[3], image(v, R.id.widget_action_img));
            assertEquals(at, c[4], image(v, R.id.widget_setup_button));
            assertEquals(at, c[5], title(v).getCurrentTextColor());
            assertEquals("Family", title(v).getText().toString());
        }
        WidgetSettings s = new WidgetSettings(app, id);
        // Every case above keeps showLabel as the title; setting presetId 1 replaces it with that
        // preset's name.
        s.presetId = 1;
        s.saveSettings(app);
        assertEquals(app.getResources().getStringArray(R.array.presets)[1], title(update(id)).getText().toString());
    }

    @Test
    public void rowClickCallsTextsOrOpensContactByWidgetAction() {
        // Ids 5 to 7 belong to no created widget. The click handler goes by the settings saved
        // under the id, and click() saves the action first.
        Intent call = click(5, 0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555"), call.getData());
        Intent sms = click(6, 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:555"), sms.getData());
        Intent open = click(7, 2);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("content://com.android.contacts/contacts/42"), open.getData());
        // Without CALL_PHONE, action 0 starts no activity at all.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertNull(click(5, 0));
    }

    @Test
    public void pinCallbackOpensThatWidgetsSetup() throws Exception {
        // Each provider opens its own setup activity. Request code 0 is shared, but the intents
        // name different providers, so the two pending intents stay distinct.
        assertEquals(SetupActivity.class.getName(), pinned(MyProvider.class, 8).getComponent().getClassName());
        Intent setup = pinned(StackViewProvider.class, 9);
        assertEquals(SetupSVActivity.class.getName(), setup.getComponent().getClassName());
        // The id comes from the fill-in intent added at send time, not from the callback built
        // beforehand.
        assertEquals(9, setup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void removedWidgetLosesItsSettingsAndRows() {
        int gone = shadowOf(manager).createWidget(MyProvider.class, R.layout.widget);
        int kept = shadowOf(manager).createWidget(MyProvider.class, R.layout.widget);
        SQLiteDatabase db = new ContactsDbHelper(app).getWritableDatabase();
        // Both widgets get saved settings and a table holding one row, so only the delete can tell
        // them apart.
        for (int id : new int[] {gone, kept}) {
            new WidgetSettings(app, id).saveSettings(app);
            ContactsDbHelper.createTable(db, "Table_" + id);
            ContentValues row = new ContentValues();
            row.put("ContactID", "1");
            row.put("PreferredPhone", "555");
            db.insert("Table_" + id, null, row);
        }
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MyProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        idle();

        Map<String, ?> prefs = app.getSharedPreferences("ContactsWidget", 0).getAll();
        // Every per-widget preference key ends in the widget id. The deleted widget's keys go,
        // while the other widget's stay.
        assertFalse(prefs.containsKey("WidgetPresent" + gone));
        assertFalse(prefs.containsKey("ShowLabel" + gone));
        assertFalse(prefs.containsKey("GroupID" + gone));
        assertTrue(prefs.containsKey("WidgetPresent" + kept));
        db = new ContactsDbHelper(app).getReadableDatabase();
        // queryNumEntries would throw on a missing table, so the deleted widget's table is emptied
        // rather than dropped.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Table_" + gone));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Table_" + kept));
    }

    /**
     * The parts both widget kinds share: setup button, remote adapter to MyService, click template
     * and the daily refresh alarm. Returns the updated widget view.
     */
    private View check(int id, int listId, Class<?> setup,
                       Class<?> factory) {
        // Tapping the setup button must start the given setup activity for this widget id.
        View v = update(id);
        v.findViewById(R.id.widget_setup_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(setup.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // a launcher applies the widget's views in its host view, where the list binds MyService
        Map<?, ?> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        RemoteViews posted = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        View hosted = posted.apply(app, new AppWidgetHostView(app));
        View list = hosted.findViewById(listId);
        // The adapter field has one name in AbsListView (the list) and another in StackView's
        // parent class, hence the choice by type. Its mIntent is the service intent the widget
        // set.
        Object adapter = ReflectionHelpers.getField(list, list instanceof AbsListView ? "mRemoteAdapter" : "mRemoteViewsAdapter");
        Intent service = ReflectionHelpers.getField(adapter, "mIntent");
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals(id, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // MyService must choose the factory for this widget kind from that same intent.
        assertEquals(factory, Robolectric.buildService(MyService.class).create().get().onGetViewFactory(service).getClass());

        // The row-click template must carry the click action both kinds share and this widget's
        // id.
        PendingIntent template = (PendingIntent) v.findViewById(listId).getTag();
        Intent click = shadowOf(template).getSavedIntent();
        assertEquals("net.mivira.android.contacts.widget.itemonclick", click.getAction());
        assertEquals(id, click.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // The first queued alarm must be the daily refresh for CallReactDelayReceiver; taking it
        // removes it from the queue.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(CallReactDelayReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Hour, minute and second are never negative, so their sum is zero only at midnight. With
        // ahead at most one day, that is the next midnight.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        return v;
    }

    /** Updates the widget through its provider, as the host does after setup. */
    private View update(int id) {
        // Calls onUpdate on the provider instance the shadow holds for this id. The views it posts
        // are what getViewFor then renders.
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] {id});
        return shadowOf(manager).getViewFor(id);
    }

    /** A row click as the list sends it, on a widget whose saved action is given; the activity it starts. */
    private Intent click(int id, int action) {
        WidgetSettings s = new WidgetSettings(app, id);
        s.widgetAction = action;
        s.saveSettings(app);
        // Sent straight to MyProvider with the extras a filled-in row carries. The widget id
        // travels under "appWidgetId", the value of EXTRA_APPWIDGET_ID.
        app.sendBroadcast(new Intent("net.mivira.android.contacts.widget.itemonclick").setClass(app, MyProvider.class)
                .putExtra("item_position", 0).putExtra("tel_number", "555").putExtra("contact_id", "42")
                .putExtra("appWidgetId", id));
        idle();
        // Null when the click started nothing, as the CALL_PHONE case expects.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The pin callback as the history page builds it, sent by the launcher with the new widget's id. */
    private Intent pinned(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        Intent callback = new Intent(app, provider).putExtra("EXTRA_STRING", "extra");
        // Sending with a fill-in intent merges the new widget's id into the callback's extras.
        PendingIntent.getBroadcast(app, 0, callback, PendingIntent.FLAG_UPDATE_CURRENT)
                .send(app, 0, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static TextView title(View v) {
        return v.findViewById(R.id.tvUpdate);
    }

    private static int image(View v, int id) {
        // Compares the resource id Robolectric recorded when the drawable was loaded, so icons are
        // told apart without comparing pixels.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs posted main-thread work, which delivers pending broadcasts and anything the
        // receivers post in turn.
        ShadowLooper.idleMainLooper();
    }
}
