/*
 * Checks IconCache with real PNG photos under native graphics at xxhdpi. photo() writes an opaque
 * red 96x96 file to the cache dir, DecodingMedia makes MediaStore.Images.Media.getBitmap decode
 * the file's real pixels, and getBitmap looks results up by photo URI. getInstance returns a cache
 * shared across calls, so the boxed load runs against the round load's entries. Alpha at corners
 * and edges tells round shaping from boxed.
 */
package app.loader2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import app.widget.Contact;

import net.mivira.android.contacts.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * NATIVE graphics keeps real pixel data for eraseColor, compress and getPixel. xxhdpi has density
 * 3, so 2 dp is 6 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi", shadows = IconCacheTest.DecodingMedia.class)
public class IconCacheTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Robolectric's MediaStore returns a blank 100x100 bitmap; this decodes the photo as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Writes a 96x96 opaque red PNG and returns a contact whose photo URI points at it. */
    private Contact photo(String name) throws IOException {
        Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // The source is opaque everywhere, so any alpha of 0 in the result comes from the cache's
        // shaping.
        b.eraseColor(Color.RED);
        File f = new File(ctx.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Contact c = new Contact();
        c.setPhotoUri(Uri.fromFile(f).toString());
        return c;
    }

    /** J23: a photo is loaded once per URI; round photos lose their corners, boxed ones only 2 dp of them. */
    @Test
    public void loadsOnceRoundOrBoxed() throws IOException {
        TestData.phone();
        IconCache cache = IconCache.getInstance(ctx);
        ArrayList<Contact> round = new ArrayList<>();
        round.add(photo("round.png"));
        String uri = round.get(0).getPhotoUri();
        cache.loadIcons(ctx, round, true);
        Bitmap first = cache.getBitmap(uri);
        // The same URI is already cached, so asking for a boxed bitmap must hand back the first,
        // round one.
        cache.loadIcons(ctx, round, false); // a reload would give a new, boxed bitmap
        assertSame(first, cache.getBitmap(uri));
        assertEquals(0, Color.alpha(first.getPixel(0, 0)));
        // At the top row a circle of radius 48 covers only pixels near x = 48. At x = 12 the
        // distance from the centre is about 59, so that pixel is clear.
        assertEquals(0, Color.alpha(first.getPixel(12, 0)));
        assertEquals(Color.RED, first.getPixel(48, 48));
        assertEquals(Color.RED, first.getPixel(48, 0));

        ArrayList<Contact> boxed = new ArrayList<>();
        Contact broken = photo("broken.png"); // a photo that does not decode is skipped
        // The file photo() just wrote is replaced with three bytes that do not decode.
        Files.write(new File(ctx.getCacheDir(), "broken.png").toPath(), new byte[] {1, 2, 3});
        boxed.add(broken);
        boxed.add(photo("boxed.png"));
        cache.loadIcons(ctx, boxed, false);
        // The failed decode leaves no entry, and the next contact in the list still loads.
        assertNull(cache.getBitmap(broken.getPhotoUri()));
        Bitmap b = cache.getBitmap(boxed.get(1).getPhotoUri());
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        // The boxed corner clears only about 6 px, so the corner pixel is clear but x = 12 on the
        // top row and the middle of the right edge keep the red.
        assertEquals(Color.RED, b.getPixel(12, 0));
        assertEquals(Color.RED, b.getPixel(95, 48));
    }
}
