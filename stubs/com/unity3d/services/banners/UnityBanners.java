// Stand-in for Unity Ads' banners (not served here; no ad server is reachable): a banner loads as a
// blank View only while the placement is ready (UnityAds.setFill, test-only), else reports an
// error; both are posted on the main looper.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
            if (ready) l.onUnityBannerLoaded(placementId, new View(activity));
            else l.onUnityBannerError("No fill for " + placementId);
        });
    }

    public static void destroy() {
    }
}
