// Stand-in for Amazon Ads' interstitial listener base (not served here): empty callbacks;
// a(e_2, m) load failed, a(e_2, x) loaded, d(e_2) dismissed, a(e_2) expired.
package com.amazon.device.ads;

public class o1 {
    public void a(e_2 ad) {
    }

    public void a(e_2 ad, m error) {
    }

    public void d(e_2 ad) {
    }

    public void a(e_2 ad, x properties) {
    }
}
