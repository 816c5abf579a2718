// Stand-in for Amazon Ads' ad type (not served here).
package com.amazon.device.ads;

public interface Ad {
}
