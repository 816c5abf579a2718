/*
 * Handles Unity Ads banner and video placements for the manager. load initializes the library with
 * one listener that reports readiness, errors and finished videos by placement id, then starts the
 * banner when a container id is given. The banner has no 20 s timeout: it polls on its own Handler
 * until the placement is ready, then reloads it, and the banner listener swaps the new view into
 * the container.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;

import app.ads.unity.listener.UnityAdsListener;
import app.ads.unity.listener.UnityBannerListener;

public class UnityAdProvider extends AdProvider {

    private View bannerView;
    private LinearLayout container;
    /**
     * Counts failed readiness checks since the last loadBanner, which resets it; reaching 40 marks
     * the banner FAILED.
     */
    private int loadAttempts = 0;

    /**
     * Separate from the base Handler, so the base cancel methods never touch these posts; destroy
     * clears them.
     */
    private Handler pollHandler;
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any current banner before requesting main_banner; the result comes back
            // through the listener set in loadBanner.
            UnityBanners.destroy();
            UnityBanners.loadBanner(activity, "main_banner");
        }
    };
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollBannerReady();
        }
    };

    public UnityAdProvider(Activity context, AdListener listener) {
        super(context, listener);
        pollHandler = new Handler();
    }

    @Override
    public void load(int containerId, boolean autoLoadInterstitial, boolean showOnLoad) {
        // Runs on every load, even with autoLoadInterstitial false, so a banner-only call still
        // ends READY or, after 20 s with no video ready event, FAILED with onInterstitialFailed.
        startInterstitialTimeout();
        container = activity.findViewById(containerId);
        interstitialState = AdState.LOADING;
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", new UnityAdsListener() {
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
                super.onUnityAdsError(error, placementId);
                Log.e("UnityAdHelper", "onUnityAdsError " + placementId);
                // Placements are matched by id, ignoring case; an error for any other placement is
                // only logged.
                if ("main_banner".equalsIgnoreCase(placementId)) {
                    // Stops both pending posts so polling cannot report a second failure for the
                    // same banner.
                    pollHandler.removeCallbacks(reloadRunnable);
                    pollHandler.removeCallbacks(pollRunnable);
                    bannerState = AdState.FAILED;
                    if (listener != null) listener.onBannerFailed();
                }

                if ("video".equalsIgnoreCase(placementId)) {
                    cancelInterstitialTimeout();
                    interstitialState = AdState.FAILED;
                    if (listener != null) listener.onInterstitialFailed();
                }
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                if ("main_banner".equalsIgnoreCase(placementId)) {
                    bannerState = AdState.READY;
                }

                if ("video".equalsIgnoreCase(placementId)) {
                    cancelInterstitialTimeout();
                    interstitialState = AdState.READY;
                    // AdManager always passes false, so there the ad waits for showInterstitial.
                    if (showOnLoad) show();
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                if (listener != null) {
                    // Reported as a close whatever the finish state, so AdManager reloads and
                    // calls onFinished.
                    if ("video".equalsIgnoreCase(placementId)) {
                        listener.onAdClosed();
                    }
                }
            }
        }, false);

        if (containerId != 0) loadBanner();
        if (autoLoadInterstitial) loadInterstitial();
    }

    protected void loadBanner() {
        bannerState = AdState.LOADING;
        UnityBanners.setBannerListener(new UnityBannerListener() {
            @Override
            public void onUnityBannerError(String s) {
                pollHandler.removeCallbacks(pollRunnable);
                pollHandler.removeCallbacks(reloadRunnable);
                Log.e("UnityAdHelper", "onUnityBannerError " + s);
                bannerState = AdState.FAILED;
                if (listener != null) listener.onBannerFailed();
            }

            @Override
            public void onUnityBannerLoaded(String s, View view) {
                bannerState = AdState.READY;
                // Swaps views: the previous banner view leaves the container before the new one is
                // added.
                container.removeView(bannerView);
                bannerView = view;
                container.addView(view);
            }

            @Override
            public void onUnityBannerUnloaded(String s) {
                bannerState = AdState.NOTHING;
                bannerView = null;
            }
        });
        loadAttempts = 0;
        pollBannerReady();
    }

    // Checks every 500 ms, up to 40 times, whether the banner placement is ready before loading it.
    private void pollBannerReady() {
        if (UnityAds.isInitialized() && UnityAds.isReady("main_banner")) {
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler.postDelayed(reloadRunnable, 500);
        } else {
            loadAttempts++;
            // Removing first keeps a single pending poll even when this runs straight from
            // loadBanner while one is queued.
            pollHandler.removeCallbacks(pollRunnable);
            // The first check runs at once and each later one 500 ms after the last, so the 40th
            // fails at about 39 × 500 = 19,500 ms, close to the other providers' 20 s.
            if (loadAttempts >= 40) {
                bannerState = AdState.FAILED;
                if (listener != null) listener.onBannerFailed();
            } else {
                pollHandler.postDelayed(pollRunnable, 500);
            }
        }
    }


    /**
     * Empty: the video placement's readiness comes through the listener passed to initialize in
     * load.
     */
    protected void loadInterstitial() {

    }

    @Override
    public void show() {
        // When video is not ready nothing happens, and the state stays SHOWING as AdManager set
        // it.
        if (UnityAds.isReady("video")) {
            UnityAds.show(activity, "video");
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
        if (bannerView != null) {
            if (container != null) container.removeView(bannerView);
            UnityBanners.destroy();
        }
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
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.removeCallbacks(reloadRunnable);
        UnityBanners.destroy();
    }
}
