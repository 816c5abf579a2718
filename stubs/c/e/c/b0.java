// Stand-in for IronSource's banner view (not served here): the holder's width and 50 dp high;
// a0.b(b0) loads it, and a fill turns it solid orange.
package c.e.c;

import android.app.Activity;
import android.widget.FrameLayout;

import c.e.c.z0.a_2;

public class b0 extends FrameLayout {
    a_2 listener;

    b0(Activity activity) {
        super(activity);
    }

    public void setBannerListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
