/*
 * Draws a filled rounded square inset by a sixth of the view's shorter side in the colour from
 * setColor, and, when chosen, a stroke ring nearer the edge; both setters invalidate so a change
 * shows at once.
 */
package com.landevex.stylephonex.free.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colour swatch: a rounded square, ringed when chosen.
 */
public class SqueColor extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean choose;

    public SqueColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 60 px square, in = 10: the fill spans 10 to 50 with corner radius 10, and the ring
        // spans 2.5 to 57.5 with width about 3.3 and radius 15.
        float in = Math.min(getWidth(), getHeight()) / 6f;
        // One Paint serves both shapes, so the style must be reset to fill after a ring left it as
        // stroke.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(in, in, getWidth() - in, getHeight() - in), in, in, paint);
        if (choose) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(in / 3);
            canvas.drawRoundRect(new RectF(in / 4, in / 4, getWidth() - in / 4, getHeight() - in / 4), in * 1.5f, in * 1.5f, paint);
        }
    }
}
