// Stand-in for Unity Ads' banners (not served here; no ad server is reachable): a banner loads as a
// solid blue View, the holder's width and 50 dp high, only while the placement is ready
// (UnityAds.setFill, test-only), else reports an error; both are posted on the main looper.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.UnityAds;

public class UnityBanners {
    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener listener) {
        UnityBanners.listener = listener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        IUnityBannerListener l = listener;
        if (l == null) return;
        boolean ready = UnityAds.isReady(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) l.onUnityBannerLoaded(placementId, banner(activity));
            else l.onUnityBannerError("No fill for " + placementId);
        });
    }

    private static View banner(Activity activity) {
        View banner = new View(activity);
        banner.setBackgroundColor(0xFF1E88E5);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * activity.getResources().getDisplayMetrics().density)));
        return banner;
    }

    /**
     * Does nothing here, while the real UnityBanners.destroy frees the loaded banner; a View
     * already handed out stays where the app put it.
     */
    public static void destroy() {
    }
}
