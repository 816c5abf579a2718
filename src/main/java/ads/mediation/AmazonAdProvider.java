/*
 * Loads a banner and an interstitial through an ad library and maps its callbacks onto the shared
 * state fields and listener. load takes the container and starts whichever parts are asked for;
 * each part goes LOADING with its 20 s timeout, then READY or FAILED when a callback or the
 * timeout arrives. One request object, built with the provider, is reused for every banner and
 * interstitial request.
 */
package ads.mediation;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.e_2;
import com.amazon.device.ads.h0;
import com.amazon.device.ads.m;
import com.amazon.device.ads.m2;
import com.amazon.device.ads.o1;
import com.amazon.device.ads.p;
import com.amazon.device.ads.x;
import com.amazon.device.ads.y;

import app.ads.amazon.listener.AmazonBannerListener;

public class AmazonAdProvider extends AdProvider {

    private final h0 adRequest = new h0();
    private p adView;
    private LinearLayout container;
    private m2 interstitialAd;

    public AmazonAdProvider(Activity activity, AdListener listener) {
        super(activity, listener);
    }

    @Override
    public void load(int containerId, boolean autoLoadInterstitial, boolean showOnLoad) {
        y.a("YOUR_AMAZON_APP_KEY");
        y.a(showOnLoad);
        // Container id 0 skips the banner, which is how AdManager asks for an interstitial only.
        if (containerId != 0) {
            container = activity.findViewById(containerId);
            loadBanner();
        }

        if (autoLoadInterstitial) loadInterstitial();
    }

    protected void loadBanner() {
        bannerState = AdState.LOADING;
        startBannerTimeout();
        adView = new p(activity);
        // The listener is set before attachBanner issues the request.
        adView.setListener(new AmazonBannerListener() {
            @Override
            public void a(e_2 ad, m error) {
                cancelBannerTimeout();
                // A failed banner also leaves the container before the manager moves on to the
                // next provider.
                removeBanner();
                bannerState = AdState.FAILED;
                if (listener != null) listener.onBannerFailed();
            }

            @Override
            public void a(e_2 ad, x properties) {
                cancelBannerTimeout();
                bannerState = AdState.READY;
            }
        });
        attachBanner();
    }

    private void attachBanner() {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        // The view fills the container both ways and is added before its request is made.
        container.addView(adView, layoutParams);

        adView.a(adRequest);

    }

    protected void loadInterstitial() {
        interstitialState = AdState.LOADING;
        startInterstitialTimeout();
        interstitialAd = new m2(activity);
        interstitialAd.a(new o1() {
            @Override
            public void a(e_2 ad) {
                super.a(ad);
                // Goes back to LOADING and re-arms the 20 s timeout before calling n() on the same
                // interstitialAd, so this stage is timed as well.
                interstitialState = AdState.LOADING;
                startInterstitialTimeout();
                interstitialAd.n();
            }

            @Override
            public void a(e_2 ad, m error) {
                super.a(ad, error);
                cancelInterstitialTimeout();
                interstitialState = AdState.FAILED;
                // Cleared on failure; loadInterstitial builds a fresh one, and AdManager calls
                // show only on READY providers.
                interstitialAd = null;
                if (listener != null) listener.onInterstitialFailed();
            }

            @Override
            public void d(e_2 ad) {
                super.d(ad);
                // Reports the close; the listener stays for this provider's later events.
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void a(e_2 ad, x properties) {
                super.a(ad, properties);
                cancelInterstitialTimeout();
                interstitialState = AdState.READY;
            }
        });

        requestInterstitial();
    }

    private void requestInterstitial() {
        interstitialAd.a(adRequest);
    }

    @Override
    public void show() {
        // When j() is false nothing happens, and the state stays SHOWING as AdManager set it.
        if (interstitialAd.j()) {
            interstitialAd.o();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    protected void removeBanner() {
        // Guarded so a timeout or reset before any banner was built does nothing.
        if (adView != null) {
            if (container != null) container.removeView(adView);
            adView.d();
        }
    }

    @Override
    protected void resetBanner() {
        bannerState = AdState.NOTHING;
        removeBanner();
    }

    @Override
    protected void resetInterstitial() {
        // Only the state resets; the last interstitialAd stays until loadInterstitial replaces it.
        interstitialState = AdState.NOTHING;
    }


    @Override
    public void destroy() {
        if (adView != null) adView.d();
    }
}
