/*
 * Drives the refresh path end to end. A date-change broadcast and a phone state turning idle each
 * schedule a one-shot alarm for CallReactDelayReceiver about two seconds ahead. Firing that alarm
 * by hand reloads the call log and sends one update broadcast to each widget provider, carrying
 * only that provider's widget ids. The shadow alarm queue is drained as the test goes, so each
 * assertNull shows that nothing new was scheduled since.
 */
package net.mivira.android.contacts.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import app.loader2.CallLogLoader;

import java.util.Arrays;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refresh (J18): date change and a call going idle schedule CallReactDelayReceiver, which updates both widget kinds. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getNextScheduledAlarm on this shadow removes the alarm it returns, while
     * peekNextScheduledAlarm leaves it queued.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void dateChangeAndIdleCallRefreshBothWidgetKinds() {
        ContentResolver cr = TestData.phone();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int list = shadowOf(manager).createWidget(MyProvider.class, R.layout.widget);
        int stack = shadowOf(manager).createWidget(StackViewProvider.class, R.layout.widget_stack_view);
        // Creating the widgets queues their daily alarm. Taking it off here leaves the queue
        // empty, so any later alarm comes from a refresh.
        alarms.getNextScheduledAlarm(); // the widgets' daily alarm
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        refreshScheduled();

        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // Off-hook alone schedules nothing: the refresh waits for the call to end.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ShadowLooper.idleMainLooper();
        assertNull(alarms.peekNextScheduledAlarm());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // This change to idle comes with no new broadcast. The listener set up by the PHONE_STATE
        // broadcast hears it and schedules the refresh.
        ShadowAlarmManager.ScheduledAlarm alarm = refreshScheduled();
        // the listener went with its refresh: a later call is heard through its own broadcast
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(alarms.peekNextScheduledAlarm());

        TestData.call(cr, "111", "Ann", 1000, CallLog.Calls.INCOMING_TYPE);
        ContentValues call = new ContentValues(); // a new call the app has not read yet
        call.put(CallLog.Calls.NUMBER, "222");
        call.put(CallLog.Calls.DATE, 2000);
        cr.insert(CallLog.Calls.CONTENT_URI, call);
        // Cleared so that the loop below sees only broadcasts sent by the receiver.
        shadowOf(app).clearBroadcastIntents();
        // the alarm goes off; the update broadcasts are recorded but left undelivered, since Robolectric
        // would hand each explicit update to both providers (matched by action) and fail on the second
        new CallReactDelayReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        // Two calls, the second inserted by hand, show that the receiver re-read the call log.
        assertEquals(2, CallLogLoader.getInstance(app).getCalls().size());
        int updated = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())) continue;
            int[] ids = i.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            String to = i.getComponent().getClassName();
            // Each update must name one of the two providers and carry exactly that provider's
            // single widget id; an update to any other component fails.
            assertTrue(to, to.equals(MyProvider.class.getName()) ? Arrays.equals(new int[] {list}, ids)
                    : to.equals(StackViewProvider.class.getName()) && Arrays.equals(new int[] {stack}, ids));
            updated++;
        }
        // Exactly one update per widget kind.
        assertEquals(2, updated);
    }

    /** The next alarm: CallReactDelayReceiver about 2 s from now. */
    private ShadowAlarmManager.ScheduledAlarm refreshScheduled() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(CallReactDelayReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Some milliseconds pass between scheduling and this line, so the window (1000, 2000]
        // allows for that while ruling out an immediate alarm or a daily one.
        long delay = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("delay " + delay, delay > 1000 && delay <= 2000);
        return alarm;
    }
}
