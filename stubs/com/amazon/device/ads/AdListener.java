// Stand-in for Amazon Ads' banner listener (not served here): a(e_2, m) load failed, a(e_2, x)
// loaded.
package com.amazon.device.ads;

public interface AdListener {
    void onAdCollapsed(Ad ad);

    void onAdExpanded(Ad ad);

    void onAdDismissed(Ad ad);

    void a(e_2 ad, m error);

    void a(e_2 ad, x properties);
}
