/*
 * Exercises StartActivity's start-up sequence and main screen. Which fragment fills
 * start_activity_holder depends on the ShowWarning and ShowTutorial flags in "ContactsWidget". The
 * warning comes first, then a tutorial whose steps pile onto the fragment back stack, then the
 * widget history page, which history() reaches directly by clearing both flags. The helpers flush
 * fragment transactions and advance the main looper's clock, so the splash delay, banner loading,
 * the back-press window and purchase callbacks can be checked one step at a time. setUp resets the
 * phone through TestData and makes background tasks run at once.
 */
package net.mivira.android.contacts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.fragment.TutorialFragment;
import app.ui.fragment.WarningFragment;
import app.ui.fragment.WidgetHistoryFragment;

import c.b.a.a.a.c_2;

import com.unity3d.ads.UnityAds;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestData.phone();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ContactsWidget", 0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that
     * window.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pending transactions are executed first, so a replace committed by a click is visible to
     * findFragmentById.
     */
    private static Fragment shown(Activity a) {
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentById(R.id.start_activity_holder);
    }

    private static String text(Activity a) {
        return ((TextView) shown(a).getView().findViewById(R.id.fragment_tutorial_text)).getText().toString();
    }

    /**
     * Clicks the current tutorial page's OK, then flushes again so the next page is in place
     * before the caller asserts.
     */
    private static void ok(Activity a) {
        shown(a).getView().findViewById(R.id.tutorial_ok_btn).performClick();
        shown(a);
    }

    /**
     * Both flags are committed as false before the activity is built, so it goes straight to
     * WidgetHistoryFragment.
     */
    private StartActivity history() {
        prefs.edit().putBoolean("ShowWarning", false).putBoolean("ShowTutorial", false).commit();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsWarningSplashThenBanner() {
        // With fill on, a banner is added after the splash. The splash is still up at 1.9 s, and 5
        // s later it is gone with one banner in the holder.
        UnityAds.setFill(true);
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        View splash = a.findViewById(R.id.start_splash);
        ViewGroup holder = a.findViewById(R.id.advertisement_holder);
        assertTrue(shown(a) instanceof WarningFragment);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle(1900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(0, holder.getChildCount());
        idle(5000);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(1, holder.getChildCount());
        // a 50 dp banner on top, the page below it
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // In a 480×800 layout the banner holder is 50 dp tall in pixels (50 px at density 1), and
        // the page below it keeps more than 400 px.
        assertEquals(Math.round(50 * a.getResources().getDisplayMetrics().density), holder.getHeight());
        assertTrue(a.findViewById(R.id.start_activity_holder).getHeight() > 400);

        // DisableAd hides the holder and adds no banner, even after the splash has passed.
        prefs.edit().putBoolean("DisableAd", true).commit();
        StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(5000);
        holder = b.findViewById(R.id.advertisement_holder);
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void warningOkStoresFlagAndShowsTutorial() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Warning OK writes ShowWarning false and replaces the warning with the first tutorial
        // page, whose text is tutorial0.
        shown(a).getView().findViewById(R.id.warning_ok_btn).performClick();
        assertFalse(prefs.getBoolean("ShowWarning", true));
        assertTrue(shown(a) instanceof TutorialFragment);
        assertEquals(a.getString(R.string.tutorial0), text(a));
    }

    @Test
    public void tutorialWalksStepsThenHistory() {
        prefs.edit().putBoolean("ShowWarning", false).commit();
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Each OK pushes one back-stack entry, so after step n there are n entries; the fourteenth
        // step ends on tutoria3.
        for (int step = 1; step <= 14; step++) {
            ok(a);
            assertEquals(step, a.getFragmentManager().getBackStackEntryCount());
        }
        assertEquals(a.getString(R.string.tutoria3), text(a));
        // Back pops one entry to the previous page, tutoria26, leaving 13 entries.
        a.onBackPressed();
        assertEquals(a.getString(R.string.tutoria26), text(a));
        assertEquals(13, a.getFragmentManager().getBackStackEntryCount());
        // Two more OKs end the tutorial: ShowTutorial becomes false, history is shown, and a new
        // start opens history directly.
        ok(a);
        ok(a);
        assertFalse(prefs.getBoolean("ShowTutorial", true));
        assertTrue(shown(a) instanceof WidgetHistoryFragment);

        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(shown(later) instanceof WidgetHistoryFragment);
    }

    @Test
    public void historyPrivacyLinkAndPinPopup() {
        Uri page = Uri.parse("https://privacy.example/website/privacy-policy-contacts");
        // TestData.browser makes this page resolvable, so the privacy button's view intent can be
        // started and recorded.
        TestData.browser(page);
        StartActivity a = history();
        // Without pin support, the add button is hidden and the text explains how to add a widget
        // from the home screen's long-press menu.
        assertEquals(View.GONE, a.findViewById(R.id.add_button).getVisibility());
        assertEquals(a.getString(R.string.create_widget_from_home_screen_long_press_menu),
                ((TextView) a.findViewById(R.id.select_or_create_tv)).getText().toString());
        a.findViewById(R.id.privacy_policy_btn).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(page, web.getData());

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // With pin support, the add button opens a popup whose two buttons each request a pinned
        // widget for their own provider, close the popup and finish the activity. That is why the
        // loop builds a new activity for each pass.
        shadowOf(awm).setRequestPinAppWidgetSupported(true);
        int[] buttons = {R.id.add_simple_button, R.id.add_pro_button};
        Class<?>[] providers = {MyProvider.class, StackViewProvider.class};
        for (int k = 0; k < 2; k++) {
            StartActivity b = history();
            assertEquals(View.VISIBLE, b.findViewById(R.id.add_button).getVisibility());
            b.findViewById(R.id.add_button).performClick();
            PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(buttons[k]).performClick();
            assertFalse(popup.isShowing());
            assertTrue(b.isFinishing());
            // The ids are counted per provider, so each pass sees the one widget its own button
            // added.
            assertEquals(1, awm.getAppWidgetIds(new ComponentName(app, providers[k])).length);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // The first back shows a toast and stays. After 2.1 s that window has lapsed, so the next
        // back starts over, and the one right after it leaves.
        StartActivity a = history();
        a.onBackPressed();
        assertEquals(a.getString(R.string.please_click_BACK_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        idle(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void purchasesLoadOwnedAndShowSettings() {
        // With disable-ad owned, opening the purchase screen stores DisableAd true and RemoveLimit
        // false. It also hides the progress and the banner holder, and shows SettingsDialog
        // without its disable-ad button.
        c_2.markOwned(app.getString(R.string.disable_ad_id));
        StartActivity a = history();
        a.findViewById(R.id.start_dollar_button).performClick();
        idle(100);
        assertTrue(prefs.getBoolean("DisableAd", false));
        assertFalse(prefs.getBoolean("RemoveLimit", true));
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.advertisement_holder).getVisibility());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.settings_disable_ad_btn).getVisibility());
        Button limit = d.findViewById(R.id.settings_disable_limit_btn);
        assertEquals(View.VISIBLE, limit.getVisibility());
        // The limit button's label is the remove_limit text followed by the price $0.99.
        assertEquals(a.getString(R.string.remove_limit) + " $0.99", limit.getText().toString());

        // Tapping it closes the dialog; because the item was not bought, reopening still stores
        // RemoveLimit false and shows the button.
        limit.performClick();
        idle(100);
        assertFalse(d.isShowing());
        a.findViewById(R.id.start_dollar_button).performClick();
        idle(100);
        assertFalse(prefs.getBoolean("RemoveLimit", true));
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.settings_disable_limit_btn).getVisibility());
        // Rate us opens the Google Play details page for this package.
        d.findViewById(R.id.settings_rate_us_btn).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + a.getPackageName()), rate.getData());
        a.findViewById(R.id.start_dollar_button).performClick();
        idle(100);
        d = ShadowDialog.getLatestDialog();
        // Back only closes the dialog and starts no activity.
        d.findViewById(R.id.settings_back_btn).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
