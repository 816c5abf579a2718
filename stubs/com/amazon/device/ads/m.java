// Stand-in for Amazon Ads' load error (not served here).
package com.amazon.device.ads;

public class m {
    final String message;

    m(String message) {
        this.message = message;
    }
}
