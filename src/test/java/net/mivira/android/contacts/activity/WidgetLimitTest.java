/*
 * Checks BaseActivity.isWithinWidgetLimit against live widgets from Robolectric's shadow widget
 * manager and per-widget tables written straight into the app's database. A widget counts only
 * when it is live and its Table_<id> exists, whichever provider it uses. The id passed in is left
 * out of the count, and the RemoveLimit preference lifts the limit altogether.
 */
package net.mivira.android.contacts.activity;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.database.sqlite.SQLiteDatabase;

import app.db.ContactsDbHelper;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity.isWithinWidgetLimit: two live widgets with tables, of either kind, fill the limit. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLimitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates one Table_<id> per id through ContactsDbHelper, whether or not a live widget has
     * that id, then closes the database.
     */
    private void tables(int... widgetIds) {
        SQLiteDatabase db = new ContactsDbHelper(app).getWritableDatabase();
        for (int id : widgetIds) ContactsDbHelper.createTable(db, "Table_" + id);
        db.close();
    }

    @Test
    public void countsOtherLiveWidgetsWithTablesOfBothKinds() {
        TestData.phone();
        BaseActivity activity = Robolectric.buildActivity(StartActivity.class).create().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int list = widgets.createWidget(MyProvider.class, R.layout.widget);
        widgets.createWidget(MyProvider.class, R.layout.widget);
        // tables left by removed widgets, and a live widget without a table, don't count
        tables(list, 90, 91);
        // Only the first list widget counts here: the second has no table, and 90 and 91 are not
        // live. 999 is no widget, so one of two is used.
        assertTrue(activity.isWithinWidgetLimit(999));

        int stack = widgets.createWidget(StackViewProvider.class, R.layout.widget_stack_view);
        tables(stack);
        // The stack widget's table brings the count to two, which fills the limit.
        assertFalse(activity.isWithinWidgetLimit(999));
        // a widget's own table is not counted against it
        assertTrue(activity.isWithinWidgetLimit(stack));

        app.getSharedPreferences("ContactsWidget", 0).edit().putBoolean("RemoveLimit", true).commit();
        assertTrue(activity.isWithinWidgetLimit(999));
    }
}
