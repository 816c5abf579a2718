/*
 * Draws PatternDrawable onto a 120 × 120 bitmap and samples pixels to confirm a checkerboard of 40
 * px cells.
 */
package ui.pattern;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode makes Canvas drawing write real pixels that getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternDrawableTest {

    /** J24: the canvas is filled with 40 px cells of two greys, alternating and repeating. */
    @Test
    public void fillsCheckerboard() {
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        PatternDrawable d = PatternDrawable.create();
        d.setBounds(0, 0, 120, 120);
        d.draw(new Canvas(b));
        int dark = 0xFFC2C2C2, light = 0xFFF3F3F3;
        assertEquals(dark, b.getPixel(0, 0));
        assertEquals(dark, b.getPixel(39, 39));
        assertEquals(light, b.getPixel(40, 0));
        assertEquals(light, b.getPixel(0, 40));
        // Cells alternate by column plus row: (40, 40) is cell (1, 1), dark again, and (119, 0) is
        // cell (2, 0), also dark.
        assertEquals(dark, b.getPixel(40, 40));
        assertEquals(dark, b.getPixel(119, 0));
    }
}
