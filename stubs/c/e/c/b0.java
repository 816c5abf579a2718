// Stand-in for IronSource's banner view (not served here): stays blank; a0.b(b0) loads it.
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
}
