// Stand-in for Amazon Ads' ad request (not served here); carries no options.
package com.amazon.device.ads;

public class h0 {
}
