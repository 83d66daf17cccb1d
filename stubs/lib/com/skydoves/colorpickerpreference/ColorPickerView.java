// Stand-in for the colorpickerpreference 1.x library (only an AndroidX version is served): a hue/value palette that reports the touched colour.
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue runs left to right; the top half fades from white to the pure hue, the bottom half from the
 * pure hue to black.
 */
public class ColorPickerView extends View {
    private final Paint hue = new Paint(), top = new Paint(), bottom = new Paint();
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorListener colorListener;
    private float x = -1, y;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        hue.setShader(new LinearGradient(0, 0, w, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
        top.setShader(new LinearGradient(0, 0, 0, h / 2f, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        bottom.setShader(new LinearGradient(0, h / 2f, 0, h, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, hue);
        canvas.drawRect(0, 0, w, h / 2f, top);
        canvas.drawRect(0, h / 2f, w, h, bottom);
        if (x >= 0) canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        x = Math.max(0, Math.min(getWidth() - 1, event.getX()));
        y = Math.max(0, Math.min(getHeight() - 1, event.getY()));
        invalidate();
        if (colorListener != null) colorListener.onColorSelected(new ColorEnvelope(colorAt(x, y)));
        return true;
    }

    // The colour the palette draws at (px, py).
    private int colorAt(float px, float py) {
        float t = 2 * py / getHeight();
        return Color.HSVToColor(new float[]{360f * px / getWidth(), Math.min(1, t), Math.min(1, 2 - t)});
    }
}
