/*
 * Base for one ad network: holds the two public state fields that AdManager and subclasses both
 * read and write, plus shared 20 s timeouts that mark a load FAILED and tell the listener.
 * Subclasses arm a timeout when a load starts and cancel it in their load callbacks.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Handler;

public abstract class AdProvider {
    Activity activity;
    AdListener listener;

    /**
     * Built in the constructor, so the timeouts run on the Looper of the thread that created the
     * provider.
     */
    Handler handler;
    // Fired when a banner did not load within 20 s: drop it and let the manager try the next provider.
    Runnable bannerTimeout = new Runnable() {
        @Override
        public void run() {
            removeBanner();
            bannerState = AdState.FAILED;
            if (listener != null) listener.onBannerFailed();
        }
    };
    /**
     * Fired when an interstitial did not load within 20 s; like the banner timeout it marks the
     * provider FAILED.
     */
    Runnable interstitialTimeout = new Runnable() {
        @Override
        public void run() {
            interstitialState = AdState.FAILED;
            if (listener != null) listener.onInterstitialFailed();
        }
    };
    /**
     * Public because AdManager writes them too, as in showInterstitial and the retry resets.
     */
    public AdState bannerState = AdState.NOTHING;
    public AdState interstitialState = AdState.NOTHING;

    public AdProvider(Activity activity, AdListener listener) {
        this.activity = activity;
        this.listener = listener;
        handler = new Handler();
    }

    public abstract void load(int containerId, boolean autoLoadInterstitial, boolean showOnLoad);

    public abstract void show();

    public abstract void resume();

    public abstract void pause();

    protected abstract void removeBanner();

    protected abstract void resetBanner();

    protected abstract void resetInterstitial();

    public abstract void destroy();

    /**
     * Each call posts again; a single cancel removes every pending post of the runnable.
     */
    void startBannerTimeout() {
        handler.postDelayed(bannerTimeout, 20000);
    }

    void startInterstitialTimeout() {
        handler.postDelayed(interstitialTimeout, 20000);
    }

    void cancelBannerTimeout() {
        handler.removeCallbacks(bannerTimeout);
    }

    void cancelInterstitialTimeout() {
        handler.removeCallbacks(interstitialTimeout);
    }

    public interface AdListener {
        void onBannerFailed();

        void onInterstitialFailed();

        void onAdClosed();
    }
}
