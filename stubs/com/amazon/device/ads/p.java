// Stand-in for Amazon Ads' banner view (not served here): stays blank; a(h0) loads it as y's fill
// switch says.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

public class p extends View implements e_2 {
    private AdListener listener;

    public p(Context context) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void a(h0 request) {
        boolean filled = y.fill();
        y.post(() -> {
            if (listener == null) return;
            if (filled) listener.a(this, new x());
            else listener.a(this, new m("No fill"));
        });
    }

    public void d() {
        listener = null;
    }
}
