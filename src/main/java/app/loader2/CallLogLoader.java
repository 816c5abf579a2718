/*
 * Reads up to the 50 most recent call-log rows into a shared list of CallLogEntry objects when
 * READ_CALL_LOG is granted. The first getInstance call creates the single instance, and its
 * constructor loads the rows at once. Later getCalls calls reuse that list and query again only
 * while it is empty. getInstance writes the static context and every reload reads it, so
 * getInstance must run before any load.
 */
package app.loader2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import app.widget.CallLogEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallLogLoader {
    private static CallLogLoader instance;
    private static Context context;
    public static final Uri callLogUri = CallLog.Calls.CONTENT_URI;
    public static final String[] projection = {
            BaseColumns._ID,
            BaseColumns._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE
    };
    /**
     * Builds the DATE column followed by " DESC limit 50 ", so the provider sorts newest first and
     * returns at most 50 rows.
     */
    public static final String sortOrder = String.format("%s limit 50 ",CallLog.Calls.DATE + " DESC");
    private CopyOnWriteArrayList<CallLogEntry> calls = new CopyOnWriteArrayList<>();

    public static CallLogLoader getInstance(Context ctx) {
        // Must be set before the constructor runs, because the constructor calls reload, which
        // reads it. Each later call replaces the context that reload uses; the application's, so no
        // screen is kept.
        context = ctx.getApplicationContext();
        if (instance == null) {
            instance = new CallLogLoader();
        }
        return instance;
    }

    public static boolean isCreated() {
        return instance != null;
    }

    private CallLogLoader() {
        reload();
    }

    /**
     * Returns the live list, not a copy, so callers see later reloads. An empty result, as with no
     * permission or no calls, makes each call query again.
     */
    public List<CallLogEntry> getCalls() {
        if (calls.isEmpty())
            reload();
        return calls;
    }

    public void reload() {
        // The list is cleared first, so without the permission or with a null cursor it ends empty
        // rather than stale.
        calls.clear();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {

            Cursor c = context.getContentResolver().query(callLogUri, projection, null, null, sortOrder);
            if (c != null) {
                while (c.moveToNext()) {
                    String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                    long date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                    int type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
                    String cachedName = c.getString(c.getColumnIndex(
                            CallLog.Calls.CACHED_NAME));

                    // The constructor takes the name last, after the date and the type.
                    CallLogEntry entry = new CallLogEntry(number,
                            date,
                            type,
                            cachedName);
                    calls.add(entry);
                }
                c.close();
            }
        }
    }
}
