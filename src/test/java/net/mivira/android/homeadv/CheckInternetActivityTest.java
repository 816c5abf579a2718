/*
 * Covers CheckInternetActivity, started with the AdvPackage extra naming the app to show. Online,
 * it opens that app's store page and finishes. Offline, it shows a dialog whose buttons open Wi-Fi
 * settings, restart the activity with the same extra, or close it. The connection is set through
 * Robolectric's shadow ConnectivityManager, whose default active network counts as online.
 */
package net.mivira.android.homeadv;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInternetActivityTest {
    private Context app;

    @Before
    public void setUp() {
        TestData.phone();
        app = RuntimeEnvironment.getApplication();
    }

    private CheckInternetActivity open() {
        Intent intent = new Intent(app, CheckInternetActivity.class).putExtra("AdvPackage", "com.example.adv");
        // setup() takes the activity through create, start and resume, so its check has run by the
        // time it is returned.
        return Robolectric.buildActivity(CheckInternetActivity.class, intent).setup().get();
    }

    @Test
    public void onlineOpensStorePage() {
        CheckInternetActivity a = open();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.adv"), store.getData());
        assertTrue(a.isFinishing());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.adv");
        TestData.browser(web);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. Here the market: intent finds no handler, and the started intent must
        // carry the web address instead.
        shadowOf((Application) app).checkActivities(true);
        assertEquals(web, shadowOf(open()).getNextStartedActivity().getData());
    }

    @Test
    public void offlineShowsDialogWithSettingsRetryAndCancel() {
        // A null active network is what the activity reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckInternetActivity a = open();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.int_check_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Opening settings leaves the dialog up; only retry and cancel dismiss it.
        assertTrue(d.isShowing());
        d.findViewById(R.id.try_again).performClick();
        Intent retry = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckInternetActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("com.example.adv", retry.getStringExtra("AdvPackage"));
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());

        CheckInternetActivity b = open();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.int_check_cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(b.isFinishing());
        // Cancel finishes without starting anything.
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }
}
