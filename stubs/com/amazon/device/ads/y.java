// Stand-in for Amazon Ads' registration (not served here; no ad server is reachable). By default
// every load reports no fill through the listener's failure callback, posted on the main looper.
// Test-only: setFill(true) makes loads succeed (solid banner, ready interstitial whose show then
// reports its dismissal).
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class y {
    private static boolean fill = false;

    /** Test-only: whether loads fill (true) or report no fill (false, the default). */
    public static void setFill(boolean fill) {
        y.fill = fill;
    }

    static boolean fill() {
        return fill;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void a(String appKey) {
    }

    public static void a(boolean testMode) {
    }
}
