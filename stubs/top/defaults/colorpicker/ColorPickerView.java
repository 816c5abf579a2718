// Stand-in for the colour picker library's view (not served here): a hue strip, plus brightness
// and alpha strips where enabled; a touch picks from the strip it lands in and tells observers.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final float[] hsv = {0f, 1f, 1f};
    private int alpha = 255;
    private boolean enabledBrightness = true;
    private boolean enabledAlpha = false;
    private boolean onlyUpdateOnTouchEventUp = false;
    private int touchedBand = -1;
    private final Paint paint = new Paint();
    private final Paint marker = new Paint();
    private final List<ColorObserver> observers = new ArrayList<>();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setColor(Color.WHITE);
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        invalidate();
    }

    public void setEnabledBrightness(boolean enabled) {
        enabledBrightness = enabled;
        invalidate();
    }

    public void setEnabledAlpha(boolean enabled) {
        enabledAlpha = enabled;
        invalidate();
    }

    public void setOnlyUpdateOnTouchEventUp(boolean onlyOnUp) {
        onlyUpdateOnTouchEventUp = onlyOnUp;
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    private int color() {
        float value = enabledBrightness ? hsv[2] : 1f;
        return Color.HSVToColor(enabledAlpha ? alpha : 255, new float[]{hsv[0], hsv[1], value});
    }

    private int bands() {
        return 1 + (enabledBrightness ? 1 : 0) + (enabledAlpha ? 1 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), bandHeight = (float) getHeight() / bands();
        int opaque = Color.HSVToColor(new float[]{hsv[0], hsv[1], enabledBrightness ? hsv[2] : 1f});
        int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        float[] marks = {hsv[0] / 360f, hsv[2], alpha / 255f};
        int band = 0;
        for (int kind = 0; kind < 3; kind++) {
            if ((kind == 1 && !enabledBrightness) || (kind == 2 && !enabledAlpha)) continue;
            int[] colors = kind == 0 ? HUES : kind == 1 ? new int[]{Color.BLACK, pure} : new int[]{opaque & 0x00FFFFFF, opaque};
            float top = band * bandHeight;
            paint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, w, top + bandHeight, paint);
            float x = marks[kind] * w;
            canvas.drawRect(x - 2, top, x + 2, top + bandHeight, marker);
            band++;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchedBand = Math.min(bands() - 1, Math.max(0, (int) (event.getY() * bands() / Math.max(1, getHeight()))));
        }
        if (action == MotionEvent.ACTION_CANCEL) touchedBand = -1;
        if (touchedBand < 0 || getWidth() == 0) return true;
        float f = Math.min(1f, Math.max(0f, event.getX() / getWidth()));
        int kind = touchedBand == 0 ? 0 : (touchedBand == 1 && enabledBrightness) ? 1 : 2;
        if (kind == 0) {
            hsv[0] = Math.min(f * 360f, 359.9f);
            // Picking a hue always sets saturation to 1 here, unlike the library's colour wheel,
            // which sets hue and saturation together from the angle of the touch and its distance
            // from the wheel's centre.
            hsv[1] = 1f;
        } else if (kind == 1) {
            hsv[2] = f;
        } else {
            alpha = Math.round(f * 255);
        }
        invalidate();
        if (action == MotionEvent.ACTION_UP) touchedBand = -1;
        if (action == MotionEvent.ACTION_UP || !onlyUpdateOnTouchEventUp) {
            int color = color();
            for (ColorObserver observer : observers) observer.onColor(color, true, true);
        }
        return true;
    }
}
