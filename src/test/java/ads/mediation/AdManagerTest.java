/*
 * Drives AdManager on Robolectric's paused main looper. Each test switches fills on with setFill,
 * calls init through start(), then moves the looper clock with idle() and checks what landed in
 * the holder and whether an interstitial can be shown. The init callback counts closed
 * interstitials in closed. The checks show the order networks are tried: UnityAds, then c.e.c.a0,
 * then y. Between rounds, restart() must run so destroy() stops the old manager before a new one
 * reuses the same holder.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;


import com.amazon.device.ads.p;
import com.amazon.device.ads.y;
import com.unity3d.ads.UnityAds;

import java.time.Duration;

import net.mivira.android.contacts.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private LinearLayout holder;
    private AdManager manager;
    /**
     * JUnit builds a new instance for each test, so this starts at 0; the looping test resets it
     * itself between rounds.
     */
    private int closed;

    @Before
    public void setUp() {
        TestData.phone();
        // setup() runs the activity through its lifecycle, and setContentView puts the holder in
        // its hierarchy under the generated id that start() hands to init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        holder = new LinearLayout(activity);
        holder.setId(View.generateViewId());
        activity.setContentView(holder);
        manager = new AdManager();
    }

    private void start() {
        // The lambda runs once per closed interstitial, as the tests count it.
        manager.init((Activity) holder.getContext(), holder.getId(), true, () -> closed++);
    }

    /** Lays the holder out on a 480x800 screen: its banner is as wide, and 50 dp high. */
    private void assertBannerBar() {
        // An EXACTLY width of 480 makes a full-width banner measure 480 px, and AT_MOST 800 lets
        // its height settle at 50 dp; at density 1.5 that is 75 px.
        holder.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        View banner = holder.getChildAt(0);
        assertEquals(480, banner.getMeasuredWidth());
        assertEquals(Math.round(50 * banner.getResources().getDisplayMetrics().density), banner.getMeasuredHeight());
    }

    private static void idle(long seconds) {
        // idleFor advances the looper's clock and runs every task due within that span, so delays
        // posted by the manager fire only when a test idles past them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Ends the current round and clears the stand-ins' fills and the holder. */
    private void restart() {
        // The old manager is destroyed before the holder is cleared, so none of its pending work
        // can add a view to the reused holder.
        manager.destroy();
        TestData.phone();
        holder.removeAllViews();
        manager = new AdManager();
    }

    @Test
    public void firstFillingNetworkGivesBannerAndInterstitial() {
        // Both networks fill, and the plain View child shows that UnityAds, first in order, serves
        // the banner.
        UnityAds.setFill(true);
        c.e.c.a0.setFill(true);
        start();
        idle(3);
        assertEquals(1, holder.getChildCount());
        // assertSame on the class needs exactly View, which tells the UnityAds banner apart from
        // the p and c.e.c.b0 children.
        assertSame(View.class, holder.getChildAt(0).getClass());
        assertBannerBar();
        assertTrue(manager.isInterstitialReady());
        // The close callback fires within the next second of looper time, which brings closed to
        // 1.
        assertTrue(manager.showInterstitial());
        idle(1);
        assertEquals(1, closed);
    }

    @Test
    public void fallsBackInOrderAndRetriesAfter20Seconds() {
        y.setFill(true);
        start();
        idle(1);
        assertEquals(1, holder.getChildCount());
        assertTrue(holder.getChildAt(0) instanceof p);
        assertBannerBar();
        assertTrue(manager.isInterstitialReady());
        restart();
        c.e.c.a0.setFill(true);
        start();
        idle(1);
        assertEquals(1, holder.getChildCount());
        assertTrue(holder.getChildAt(0) instanceof c.e.c.b0);
        assertBannerBar();

        restart();
        start();
        idle(1);
        // With no fill anywhere, the round ends with no child and no interstitial ready.
        assertEquals(0, holder.getChildCount());
        assertFalse(manager.isInterstitialReady());
        UnityAds.setFill(true);
        // All failures happen within the first second, so at 19 s in the retry has not run. After
        // 3 more seconds (22 s) it has, and the UnityAds fill now serves.
        idle(18);
        assertEquals(0, holder.getChildCount());
        idle(3);
        assertEquals(1, holder.getChildCount());
        assertSame(View.class, holder.getChildAt(0).getClass());
        assertTrue(manager.isInterstitialReady());
    }

    /** A request with no answer fails after 20 s: the round goes on and restarts 20 s after the last failure. */
    @Test
    public void stalledRequestsFailAfter20Seconds() {
        start();
        // Unity fails; IronSource's banner is asked for and never answers
        while (holder.getChildCount() == 0) shadowOf(Looper.getMainLooper()).runOneTask();
        c.e.c.a0.a((c.e.c.b0) holder.getChildAt(0));
        idle(21); // IronSource times out, Amazon has no fill
        UnityAds.setFill(true);
        // The restart comes 20 s after the last failure, which the timeout at 21 s set off. The
        // new banner is appended after any earlier child, hence the last index.
        idle(20);
        assertSame(View.class, holder.getChildAt(holder.getChildCount() - 1).getClass());

        // A separate AmazonAdProvider tests startInterstitialTimeout on its own. With the state
        // set to LOADING by hand, 21 s of idling turns it to FAILED.
        AdProvider amazon = new AmazonAdProvider((Activity) holder.getContext(), manager);
        amazon.interstitialState = AdState.LOADING;
        amazon.startInterstitialTimeout();
        idle(21);
        assertEquals(AdState.FAILED, amazon.interstitialState);
    }

    /** A shown interstitial is not offered again; on its close each network loads the next and reports on. */
    @Test
    public void closedInterstitialReloadsAndFailuresStillCount() {
        // Each runnable fills one network, so the show, close and reload check repeats for
        // UnityAds, c.e.c.a0 and y in turn.
        Runnable[] fills = {() -> UnityAds.setFill(true), () -> c.e.c.a0.setFill(true), () -> y.setFill(true)};
        for (Runnable fill : fills) {
            fill.run();
            start();
            idle(1);
            assertTrue(manager.showInterstitial());
            TestData.phone(); // no network fills now
            // The interstitial just shown is not offered a second time.
            assertFalse(manager.showInterstitial());
            idle(1);
            assertEquals(1, closed);
            // After the close, the reload finds no fill, so nothing is ready until the restart 20
            // s later.
            assertFalse(manager.isInterstitialReady());
            UnityAds.setFill(true);
            idle(21); // all failed: the round restarts
            assertTrue(manager.isInterstitialReady());
            // The field outlives each loop round, so it must go back to 0 for the next round's
            // assertEquals(1, closed).
            closed = 0;
            restart();
        }
    }

    @Test
    public void unityShowsTheVideoOnLoadWhenAsked() {
        UnityAds.setFill(true);
        start();
        // A second UnityAdProvider calls load(0, true, true) directly. closed reaching 1 shows its
        // ad was shown and closed without showInterstitial.
        new UnityAdProvider((Activity) holder.getContext(), manager).load(0, true, true);
        idle(1);
        assertEquals(1, closed);
    }

    @Test
    public void destroyDropsThePendingRetry() {
        start();
        // No network filled, so only the retry is pending when destroy runs.
        idle(1); // every network failed: a retry is due in 20 s
        manager.destroy();
        UnityAds.setFill(true);
        idle(21);
        // UnityAds would fill at the retry, so an empty holder shows the retry never ran.
        assertEquals(0, holder.getChildCount());
    }
}
