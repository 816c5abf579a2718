// Stand-in for Unity Ads (not served here; no ad server is reachable). The game's placements are
// "video" and "main_banner"; by default each reports no fill through onUnityAdsError, posted on the
// main looper. Test-only: setFill(true) makes them ready, and a shown video then finishes.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class UnityAds {
    private static final List<String> PLACEMENTS = Arrays.asList("video", "main_banner");
    private static boolean fill = false;
    private static boolean initialized = false;
    private static IUnityAdsListener listener;

    public enum UnityAdsError { NO_FILL }

    /**
     * Only COMPLETED here, while the real FinishState also has ERROR and SKIPPED, so a video shown
     * through this class never ends skipped or failed.
     */
    public enum FinishState { COMPLETED }

    /** Test-only: whether placements fill (true) or report no fill (false, the default). */
    public static void setFill(boolean fill) {
        UnityAds.fill = fill;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        post(() -> {
            initialized = true;
            for (String placement : PLACEMENTS) {
                if (fill) listener.onUnityAdsReady(placement);
                else listener.onUnityAdsError(UnityAdsError.NO_FILL, placement);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && fill && PLACEMENTS.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) return;
        IUnityAdsListener l = listener;
        post(() -> {
            l.onUnityAdsStart(placementId);
            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
