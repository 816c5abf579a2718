// Stand-in for IronSource (not served here; no ad server is reachable). By default every banner
// and interstitial load reports no fill through the listener's failure callback, posted on the
// main looper. Test-only: setFill(true) makes loads succeed (solid banner, ready interstitial whose
// show then reports its close).
package c.e.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import c.e.c.w0.b_2;
import c.e.c.z0.k;

public class a0 {
    private static boolean fill = false;
    private static k interstitialListener;
    private static boolean interstitialReady = false;

    public enum a_2 { BANNER, INTERSTITIAL }

    /** Test-only: whether loads fill (true) or report no fill (false, the default). */
    public static void setFill(boolean fill) {
        a0.fill = fill;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void a(Activity activity, String appKey, a_2 adUnit) {
    }

    public static b0 a(Activity activity, u size) {
        return new b0(activity);
    }

    public static void b(b0 banner) {
        boolean filled = fill;
        post(() -> {
            if (banner.listener == null) return;
            if (filled) {
                banner.setBackgroundColor(0xFFFB8C00);
                banner.listener.b();
            } else banner.listener.a(new b_2("No fill"));
        });
    }

    public static void a(b0 banner) {
        if (banner != null) banner.listener = null;
    }

    public static void a(k listener) {
        interstitialListener = listener;
    }

    public static void b() {
        k l = interstitialListener;
        boolean filled = fill;
        interstitialReady = false;
        post(() -> {
            interstitialReady = filled;
            if (l == null) return;
            if (filled) l.b();
            else l.a(new b_2("No fill"));
        });
    }

    public static boolean a() {
        return interstitialReady;
    }

    public static void c() {
        k l = interstitialListener;
        if (!interstitialReady) return;
        interstitialReady = false;
        post(() -> {
            if (l != null) l.e();
        });
    }

    public static void b(Activity activity) {
    }

    public static void a(Activity activity) {
    }
}
