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
    private int closed;

    @Before
    public void setUp() {
        TestData.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        holder = new LinearLayout(activity);
        holder.setId(View.generateViewId());
        activity.setContentView(holder);
        manager = new AdManager();
    }

    private void start() {
        manager.init((Activity) holder.getContext(), holder.getId(), true, () -> closed++);
    }

    /** Lays the holder out on a 480x800 screen: its banner is as wide, and 50 dp high. */
    private void assertBannerBar() {
        holder.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        View banner = holder.getChildAt(0);
        assertEquals(480, banner.getMeasuredWidth());
        assertEquals(Math.round(50 * banner.getResources().getDisplayMetrics().density), banner.getMeasuredHeight());
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Ends the current round and clears the stand-ins' fills and the holder. */
    private void restart() {
        manager.destroy();
        TestData.phone();
        holder.removeAllViews();
        manager = new AdManager();
    }

    @Test
    public void firstFillingNetworkGivesBannerAndInterstitial() {
        UnityAds.setFill(true);
        c.e.c.a0.setFill(true);
        start();
        idle(3);
        assertEquals(1, holder.getChildCount());
        assertSame(View.class, holder.getChildAt(0).getClass());
        assertBannerBar();
        assertTrue(manager.isInterstitialReady());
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
        assertEquals(0, holder.getChildCount());
        assertFalse(manager.isInterstitialReady());
        UnityAds.setFill(true);
        idle(18);
        assertEquals(0, holder.getChildCount());
        idle(3);
        assertEquals(1, holder.getChildCount());
        assertSame(View.class, holder.getChildAt(0).getClass());
        assertTrue(manager.isInterstitialReady());
    }
}
