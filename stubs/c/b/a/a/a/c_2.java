// Stand-in for the billing library's service (not served here; no store is reachable). Every
// purchase answers unpaid through the handler's error callback, so nothing becomes owned; only a
// test's own markOwned call adds an owned product id.
package c.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    private static final List<String> owned = new CopyOnWriteArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final c_3 handler;
    private boolean initialized = true;

    public c_2(Context context, String licenseKey, c_3 handler) {
        this.handler = handler;
        main.post(handler::b);
    }

    /** Test-only: marks a product id as owned, as a completed purchase would. */
    public static void markOwned(String productId) {
        owned.add(productId);
    }

    /** Test-only: forgets every owned product id, so tests don't see each other's purchases. */
    public static void clearOwned() {
        owned.clear();
    }

    public static boolean a(Context context) {
        return true;
    }

    public boolean d() {
        return initialized;
    }

    public boolean f() {
        return true;
    }

    public List<String> e() {
        return new ArrayList<>(owned);
    }

    public List<h> a(ArrayList<String> productIds) {
        List<h> details = new ArrayList<>();
        for (String id : productIds) details.add(new h(id, "$0.99"));
        return details;
    }

    public void a(Activity activity, String productId) {
        main.post(() -> handler.a(1, new Exception("Not paid: " + productId)));
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void g() {
        initialized = false;
    }

    public interface c_3 {
        void b();

        void a(String productId, i details);

        void a(int errorCode, Throwable error);

        void e();
    }
}
