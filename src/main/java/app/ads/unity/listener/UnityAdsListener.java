/*
 * Abstract Unity Ads listener that ignores start and error events, leaving subclasses to implement
 * the remaining callbacks.
 */
package app.ads.unity.listener;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public abstract class UnityAdsListener implements IUnityAdsListener {
	@Override
	public void onUnityAdsStart(String s) {

	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

	}
}
