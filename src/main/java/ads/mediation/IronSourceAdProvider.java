/*
 * Loads banners and interstitials through an ad library's static calls and reports outcomes by the
 * same state-and-listener scheme as the other providers. Each load sets LOADING and a 20 s
 * timeout, makes the library calls for that ad type and registers a listener whose callbacks
 * cancel the timeout and set READY or FAILED. The interstitial listener also passes closes on to
 * AdManager and returns the state to READY after a failed show.
 */
package ads.mediation;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import c.e.c.a0;
import c.e.c.b0;
import c.e.c.u;
import c.e.c.w0.b_2;
import c.e.c.z0.a_2;
import c.e.c.z0.k;

public class IronSourceAdProvider extends AdProvider {

    /**
     * Replaced by each loadBanner call.
     */
    b0 bannerView;

    private LinearLayout container;

    public IronSourceAdProvider(Activity activity, AdListener listener) {
        super(activity, listener);
    }

    @Override
    public void load(int containerId, boolean autoLoadInterstitial, boolean showOnLoad) {

        // Id 0 skips the banner, which is how AdManager asks for an interstitial only.
        if (containerId != 0) {
            container = activity.findViewById(containerId);
            loadBanner();
        }

        if (autoLoadInterstitial) loadInterstitial();
    }

    protected void loadBanner() {
        bannerState = AdState.LOADING;
        startBannerTimeout();
        a0.a(activity, "YOUR_IRONSOURCE_APP_KEY", a0.a_2.BANNER);
        bannerView = a0.a(activity, u.d);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner first in the container, at full width and wrapped height.
        container.addView(bannerView, 0, layoutParams);

        bannerView.setBannerListener(new a_2() {
            @Override
            public void b() {
                cancelBannerTimeout();
                Log.e("IronSourceAdHelper", "initBanner onBannerAdLoaded");
                bannerState = AdState.READY;
            }

            @Override
            public void a(b_2 ironSourceError) {
                cancelBannerTimeout();
                Log.e("IronSourceAdHelper", "initBanner onBannerAdLoadFailed " + ironSourceError.b());
                bannerState = AdState.FAILED;
                // runOnUiThread runs the removal at once on the UI thread or posts it there, as
                // Android requires for view changes; the listener may be told before the view is
                // gone.
                activity.runOnUiThread(() -> container.removeView(bannerView));
                if (listener != null) listener.onBannerFailed();
            }

            @Override
            public void a() {

            }
        });
        attachBanner();
    }

    private void attachBanner() {
        a0.b(bannerView);
    }

    protected void loadInterstitial() {
        // State and timeout come before the library calls, so a load that never answers still ends
        // FAILED after 20 s.
        interstitialState = AdState.LOADING;
        startInterstitialTimeout();
        a0.a(activity, "YOUR_IRONSOURCE_APP_KEY", a0.a_2.INTERSTITIAL);
        // One listener covers ready, load failure, show failure and close; its remaining callbacks
        // are left empty.
        a0.a(new k() {
            @Override
            public void f() {

            }

            @Override
            public void c() {

            }

            @Override
            public void b(b_2 ironSourceError) {
                // A failed show is only logged; interstitialState goes back to READY.
                Log.e("IronSourceAdHelper", "initInterstitial onInterstitialAdShowFailed " + ironSourceError.b());
                interstitialState = AdState.READY;
            }

            @Override
            public void d() {

            }

            @Override
            public void b() {
                cancelInterstitialTimeout();
                Log.e("IronSourceAdHelper", "initInterstitial onInterstitialAdReady");
                interstitialState = AdState.READY;
            }

            @Override
            public void a(b_2 ironSourceError) {
                cancelInterstitialTimeout();
                Log.e("IronSourceAdHelper", "initInterstitial onInterstitialAdLoadFailed " + ironSourceError.b());
                interstitialState = AdState.FAILED;
                if (listener != null) listener.onInterstitialFailed();
            }

            @Override
            public void e() {
                Log.e("IronSourceAdHelper", "initInterstitial onInterstitialAdClosed");
                // Reports the close; the listener stays for this provider's later events.
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });

        requestInterstitial();
    }

    private void requestInterstitial() {
        a0.b();
    }

    @Override
    public void show() {
        // Shows only when a0.a() returns true; otherwise nothing happens and the state stays
        // SHOWING.
        if (a0.a()) {
            a0.c();
        }
    }

    @Override
    public void resume() {
        // pause and resume hand the activity to the library as AdManager forwards the lifecycle.
        a0.b(activity);
    }

    @Override
    public void pause() {
        a0.a(activity);
    }

    @Override
    protected void removeBanner() {

    }

    @Override
    protected void resetBanner() {
        bannerState = AdState.NOTHING;
        removeBanner();
    }

    @Override
    protected void resetInterstitial() {
        interstitialState = AdState.NOTHING;
    }

    @Override
    public void destroy() {
        a0.a(bannerView);
    }
}
