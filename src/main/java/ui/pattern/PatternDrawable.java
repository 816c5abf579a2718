/*
 * Paints a two-color checkerboard. The constructor copies the cell size and colors from a Builder
 * and renders a single tile of two by two cells into a bitmap once. draw then fills the canvas
 * with a paint whose shader repeats that tile in both directions. create uses the Builder defaults
 * of 40 px cells in two greys.
 */
package ui.pattern;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class PatternDrawable extends Drawable {
    private int cellSize;

    private int colorA;

    private int colorB;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternDrawable(Builder builder) {

        this.cellSize = builder.size;
        this.colorA = builder.firstColor;
        this.colorB = builder.secondColor;
        buildTile();
    }

    // Draws a 2x2 checkerboard tile and repeats it through the shader
    private void buildTile() {
        Bitmap bitmap = Bitmap.createBitmap(cellSize * 2, cellSize * 2, Bitmap.Config.ARGB_8888);
        Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tilePaint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);

        // With 40 px cells the square goes to 0,0 and then 40,40 in the first color, and to 0,40
        // and then 40,0 in the second, so equal colors sit on the diagonals of the 80 px tile.
        Rect r = new Rect(0, 0, cellSize, cellSize);
        tilePaint.setColor(colorA);
        canvas.drawRect(r, tilePaint);
        r.offset(cellSize, cellSize);
        canvas.drawRect(r, tilePaint);
        tilePaint.setColor(colorB);
        r.offset(-cellSize, 0);
        canvas.drawRect(r, tilePaint);
        r.offset(cellSize, -cellSize);
        canvas.drawRect(r, tilePaint);

        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public static PatternDrawable create() {
        return new PatternDrawable(new Builder());
    }

    @Override
    public void draw(Canvas canvas) {
        // drawPaint ignores getBounds and covers the canvas's whole current clip.
        canvas.drawPaint(paint);
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public static final class Builder {
        private int size = 40;
        private int firstColor = 0xFFC2C2C2;
        private int secondColor = 0xFFF3F3F3;
    }
}
