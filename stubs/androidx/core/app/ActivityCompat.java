// Stand-in for androidx.core's ActivityCompat (not served here): only the permission request the
// app calls, passed to the framework's own Activity.requestPermissions.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls Activity.requestPermissions directly. The real ActivityCompat checks the release
        // first and answers older ones through onRequestPermissionsResult.
        activity.requestPermissions(permissions, requestCode);
    }
}
