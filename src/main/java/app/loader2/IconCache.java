/*
 * Holds contact photos as rounded bitmaps in one process-wide instance, keyed by their photo URI
 * string. loadIcons decodes each photo not yet cached through MediaStore, rounds it with
 * roundCorners and stores it. getBitmap only reads the map, so a photo is available only after
 * loadIcons has run for its contact.
 */
package app.loader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import app.widget.Contact;
import app.widget.ContactInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class IconCache {
    private ConcurrentHashMap<String, Bitmap> cache = new ConcurrentHashMap<>();


    private static IconCache instance;

    private IconCache() {
    }

    /**
     * Draws an opaque rounded rectangle on a transparent bitmap of the same size, then draws the
     * original with SRC_IN so only the pixels inside that shape survive. With rounding the radius
     * is half the width, so a 96 by 96 photo becomes a circle of radius 48. Otherwise the radius
     * is 2 dp, which is 6 px at density 3.
     */
    public static Bitmap roundCorners(Context context, Bitmap originalBmp, boolean rounding) {
        int width = originalBmp.getWidth();
        int height = originalBmp.getHeight();

        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, originalBmp.getWidth(), originalBmp.getHeight());
        final RectF rectF = new RectF(rect);
        float roundPx = 0;

        if (rounding) {
            roundPx = width/2;
        }
        else {
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            roundPx = 2 * displaymetrics.density;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBmp, rect, rect, paint);

        return roundBitmap;
    }

    public static IconCache getInstance(Context ctx) {
        if(instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    /**
     * A null or empty URI gives null, as does any URI that loadIcons has not cached.
     */
    public Bitmap getBitmap(String uri) {
        if (uri != null && !uri.isEmpty())
            return cache.get(uri);
        else return null;
    }

    /**
     * Replaces the shared instance with an empty one. The object this is called on keeps its own
     * map, so callers must call getInstance again to reach the fresh cache.
     */
    public void reset() {
        instance = new IconCache();
    }

    /** Load missing icons from the contacts' photo URIs
     * @param imagesToLoad images which need to be loaded
     */
    public void loadIcons(Context ctx,ArrayList<Contact> imagesToLoad, boolean rounding) {
        for (ContactInfo info : imagesToLoad) {
            // Already cached URIs are skipped, so repeated calls decode only new photos. A photo
            // that failed to load is tried again on the next call.
            if(info.getPhotoUri() != null && !info.getPhotoUri().isEmpty() && !cache.containsKey(info.getPhotoUri())) {
                Bitmap b = null;
                try {
                   b =  MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.parse(info.getPhotoUri()));
                   // An undecodable photo gives null, which is skipped like a missing one.
                   if (b != null) b = roundCorners(ctx,b,rounding);
                } catch (FileNotFoundException e) {
                    Log.e("IconsHolder", "Upps!");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("IconsHolder", "Upps..!");
                    e.printStackTrace();
                }
                if (b!=null)
                    cache.put(info.getPhotoUri(), b);
            }
        }
    }
}
