/*
 * Tries ad providers in list order for one banner slot and for interstitials: init loads only the
 * first, and each failure reported through the AdListener methods starts the next provider whose
 * state is still NOTHING. When all have FAILED, every state is reset and the first provider is
 * tried again 20 s later on the manager's Handler. Provider state fields are read and set both
 * here and inside the providers.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AdManager implements AdProvider.AdListener {

    private Activity activity;
    private Callback callback;
    private Handler handler;
    private boolean autoLoadInterstitial = false;
    /**
     * Nothing in this class sets it to anything but false, so every load call passes false.
     */
    private boolean showOnLoad = false;
    /**
     * Banner container id from init; a provider handed 0 loads no banner.
     */
    private int layoutId = 0;

    private List<AdProvider> providers = new ArrayList<>();

    /**
     * Each call appends three more providers, so a second call doubles the list and restarts the
     * first provider.
     */
    public void init(Activity activity, int containerId, boolean autoLoadInterstitial, Callback callback) {
        this.activity = activity;
        layoutId = containerId;
        this.autoLoadInterstitial = autoLoadInterstitial;
        this.callback = callback;
        if (handler == null) handler = new Handler();

        providers.add(new UnityAdProvider(activity, this));
        providers.add(new IronSourceAdProvider(activity, this));
        providers.add(new AmazonAdProvider(activity, this));

        // Only the first provider starts here; the others are reached through onBannerFailed and
        // onInterstitialFailed.
        providers.get(0).load(containerId, autoLoadInterstitial, showOnLoad);
    }

    @Override
    public void onBannerFailed() {
        // failed equals the list size only when none is NOTHING, LOADING, READY or SHOWING, and
        // only then does the round restart.
        int failed = 0;
        // Example: states FAILED, NOTHING, NOTHING load the second provider and stop with failed
        // at 1, so no retry; FAILED three times leaves failed at 3, equal to the size, and
        // triggers retryBanners.
        for (AdProvider ap : providers) {
            if (ap.bannerState == AdState.NOTHING) {
                ap.load(layoutId, false, showOnLoad);
                break;
            } else if (ap.bannerState == AdState.FAILED) {
                failed++;
            }
        }
        if (failed == providers.size()) {
            retryBanners();
        }
    }

    @Override
    public void onInterstitialFailed() {
        int failed = 0;
        for (AdProvider ap : providers) {
            if (ap.interstitialState == AdState.NOTHING) {
                // Container id 0 keeps the provider from loading a banner alongside the
                // interstitial.
                ap.load(0, autoLoadInterstitial, showOnLoad);
                break;
            } else if (ap.interstitialState == AdState.FAILED) {
                failed++;
            }
        }
        if (failed == providers.size()) {
            retryInterstitials();
        }
    }

    @Override
    public void onAdClosed() {
        // The closed interstitial is used up: its provider loads the next one.
        for (AdProvider ap : providers) {
            if (ap.interstitialState == AdState.SHOWING) ap.load(0, autoLoadInterstitial, showOnLoad);
        }
        if (callback != null) callback.onFinished();
    }

    public void destroy() {
        // A null token removes every pending post, including delayed restarts queued by
        // retryBanners and retryInterstitials.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        for (AdProvider ap : providers) {
            ap.cancelBannerTimeout();
            ap.cancelInterstitialTimeout();
            ap.destroy();
        }
    }

    public void pause() {
        for (AdProvider ap : providers) {
            ap.pause();
        }
    }

    public void resume() {
        for (AdProvider ap : providers) {
            ap.resume();
        }
    }

    /**
     * True when some provider's interstitial is READY, so showInterstitial would show one.
     */
    public boolean isInterstitialReady() {
        for (AdProvider ap : providers) {
            if (ap.interstitialState == AdState.READY) return true;
        }
        return false;
    }

    /**
     * Takes the first READY provider in list order and returns true on that state alone, whether
     * or not that provider's show displays anything.
     */
    public boolean showInterstitial() {
        for (AdProvider ap : providers) {
            if (ap.interstitialState == AdState.READY) {
                // Set before show so onAdClosed can find this provider and reload it.
                ap.interstitialState = AdState.SHOWING;
                ap.show();
                return true;
            }
        }
        return false;
    }

    // Every provider failed: reset them all and start again with the first one after 20 s.
    private void retryBanners() {
        for (AdProvider ap : providers) {
            ap.resetBanner();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                providers.get(0).load(layoutId, false, showOnLoad);
            }
        }, 20000);
    }

    private void retryInterstitials() {
        for (AdProvider ap : providers) {
            ap.resetInterstitial();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                providers.get(0).load(0, autoLoadInterstitial, showOnLoad);
            }
        }, 20000);
    }

    public interface Callback {
        void onFinished();
    }
}
