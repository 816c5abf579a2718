// Stand-in for Amazon Ads' ad handed to listener callbacks (not served here).
package com.amazon.device.ads;

public interface e_2 extends Ad {
}
