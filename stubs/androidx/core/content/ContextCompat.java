// Stand-in for androidx.core's ContextCompat (not served here): only the permission check the app
// calls, answered by the framework's own Context.checkPermission.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Unlike the real ContextCompat, this has no null check on the permission and no special
        // case for the notification permission before Android 13.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
