// Stand-in for Amazon Ads' banner view (not served here): the holder's width and 50 dp high;
// a(h0) loads it as y's fill switch says, and a fill turns it solid green.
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
            if (filled) {
                setBackgroundColor(0xFF43A047);
                listener.a(this, new x());
            } else listener.a(this, new m("No fill"));
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void d() {
        listener = null;
    }
}
