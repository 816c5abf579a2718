/*
 * Shows SettingsDialog for a StartActivity with chosen purchase flags and checks which buttons are
 * visible. It then calls onPurchaseRequested and, after the main looper idles, reads the newest
 * dialog to check the buttons carry prices or are hidden. setUp makes AsyncTask work run inline,
 * and idling the looper delivers the posted results before ShadowDialog.getLatestDialog is read.
 */
package app.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.prefs.WidgetSettings;

import c.b.a.a.a.c_2;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.TestData;
import net.mivira.android.contacts.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    private StartActivity activity;

    @Before
    public void setUp() {
        TestData.phone();
        // Runnable::run makes any AsyncTask run on the calling thread at once, so its results are
        // ready without a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Dialog show(boolean disableAd, boolean removeLimit) {
        WidgetSettings s = new WidgetSettings(activity);
        s.disableAd = disableAd;
        s.removeLimit = removeLimit;
        Dialog d = new SettingsDialog(activity, activity, s);
        d.show();
        return d;
    }

    private static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void buttonsFollowPurchaseState() {
        // With both flags set, both purchase buttons are gone, while rate-us and back stay
        // visible.
        Dialog d = show(true, true);
        assertEquals(View.GONE, visibility(d, R.id.settings_disable_ad_btn));
        assertEquals(View.GONE, visibility(d, R.id.settings_disable_limit_btn));
        assertEquals(View.VISIBLE, visibility(d, R.id.settings_rate_us_btn));
        assertEquals(View.VISIBLE, visibility(d, R.id.settings_back_btn));
        // Each purchase button follows its own flag: disableAd false shows the ad button, and
        // removeLimit true still hides the limit button.
        d = show(false, true);
        assertEquals(View.VISIBLE, visibility(d, R.id.settings_disable_ad_btn));
        assertEquals(View.GONE, visibility(d, R.id.settings_disable_limit_btn));

        // Nothing owned: billing lists both items, each shown with its price.
        activity.onPurchaseRequested();
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowDialog.getLatestDialog();
        // The expected text is the button's string resource, one space, and the price " $0.99"
        // from the billing listing.
        assertEquals(activity.getString(R.string.remove_ad) + " $0.99",
                ((Button) d.findViewById(R.id.settings_disable_ad_btn)).getText().toString());
        assertEquals(activity.getString(R.string.remove_limit) + " $0.99",
                ((Button) d.findViewById(R.id.settings_disable_limit_btn)).getText().toString());

        // Both owned: nothing left to buy, both buttons hidden.
        c_2.markOwned(activity.getString(R.string.disable_ad_id));
        c_2.markOwned(activity.getString(R.string.remove_limit_id));
        activity.onPurchaseRequested();
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowDialog.getLatestDialog();
        // With nothing to buy, the dialog is still shown, just without either purchase button.
        assertTrue(d.isShowing());
        assertEquals(View.GONE, visibility(d, R.id.settings_disable_ad_btn));
        assertEquals(View.GONE, visibility(d, R.id.settings_disable_limit_btn));
    }
}
