// Stand-in for Amazon Ads' interstitial (not served here): a(h0) and n() load it as y's fill
// switch says; o() shows a ready one, which then reports its dismissal.
package com.amazon.device.ads;

import android.content.Context;

public class m2 implements e_2 {
    private o1 listener;
    private boolean ready = false;

    public m2(Context context) {
    }

    public void a(o1 listener) {
        this.listener = listener;
    }

    public void a(h0 request) {
        boolean filled = y.fill();
        ready = false;
        y.post(() -> {
            ready = filled;
            if (listener == null) return;
            if (filled) listener.a(this, new x());
            else listener.a(this, new m("No fill"));
        });
    }

    public void n() {
        a(new h0());
    }

    public boolean j() {
        return ready;
    }

    public void o() {
        if (!ready) return;
        ready = false;
        y.post(() -> {
            if (listener != null) listener.d(this);
        });
    }
}
