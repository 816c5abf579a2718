// Stand-in for Amazon Ads' ad properties (not served here); a blank ad has none.
package com.amazon.device.ads;

public class x {
}
