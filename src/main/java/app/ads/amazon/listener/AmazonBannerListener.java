/*
 * Partial AdListener for banner ads that handles collapse, expand and dismiss by writing one
 * error-level log line each; subclasses supply the remaining callbacks.
 */
package app.ads.amazon.listener;

import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdListener;

public abstract class AmazonBannerListener implements AdListener {
	@Override
	public void onAdCollapsed(Ad ad) {
		Log.e("AmBannerListener", "onAdCollapsed");
	}

	@Override
	public void onAdExpanded(Ad ad) {
		Log.e("AmBannerListener", "onAdExpanded");
	}

	@Override
	public void onAdDismissed(Ad ad) {
		Log.e("AmBannerListener", "onAdDismissed");
	}
}
