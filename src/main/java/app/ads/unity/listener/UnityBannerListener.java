/*
 * Abstract Unity banner listener with empty show, click and hide handlers; subclasses implement
 * the remaining banner callbacks.
 */
package app.ads.unity.listener;

import com.unity3d.services.banners.IUnityBannerListener;

public abstract class UnityBannerListener implements IUnityBannerListener {
	@Override
	public void onUnityBannerShow(String s) {

	}

	@Override
	public void onUnityBannerClick(String s) {

	}

	@Override
	public void onUnityBannerHide(String s) {

	}
}
