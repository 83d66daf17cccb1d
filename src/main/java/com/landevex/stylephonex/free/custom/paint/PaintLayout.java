/*
 * Keeps the drawing in an off-screen bitmap sized to the view. onSizeChanged makes the bitmap and
 * its canvas, onTouchEvent draws line segments from the last touch point into it and invalidates,
 * and onDraw only copies the bitmap to the screen. Touches are ignored while enableTouch is false
 * or until the first non-zero size has made a canvas. paintResult hears every accepted touch
 * event, and paintLayoutResult hears onShow once, on the first stroke.
 */
package com.landevex.stylephonex.free.custom.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.landevex.stylephonex.free.fragment.media.PaintFragment;

/**
 * Drawing pad: the finger draws with myPaint on a white page. The seek bar sets the stroke
 * width.
 */
public class PaintLayout extends View {
    private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private float lastX, lastY;
    /**
     * hasDrawing turns true on the first accepted touch and decides whether getBitmap returns
     * anything.
     */
    private boolean enableTouch = true, hasDrawing;
    private PaintLayoutResult paintLayoutResult;
    private PaintFragment.PaintResult paintResult;

    public PaintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        myPaint.setColor(Color.BLACK);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Paint getMyPaint() {
        return myPaint;
    }

    /**
     * A copy of the drawing, or null while nothing is drawn.
     */
    public Bitmap getBitmap() {
        // The copy is immutable and separate from the live page, so later strokes do not change
        // it.
        return hasDrawing ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void setPaintLayoutResult(PaintLayoutResult paintLayoutResult) {
        this.paintLayoutResult = paintLayoutResult;
    }

    public void setPaintResult(PaintFragment.PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    /**
     * The bar's range gives strokes of 2 to 32 dp.
     */
    public void setSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setStroke(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Applies the bar's current value at once, since the listener only fires on later changes.
        setStroke(seekBar);
    }

    private void setStroke(SeekBar seekBar) {
        // Progress 0 gives 2 dp and full progress gives 32 dp; at density 2, max 100 and progress
        // 50, the width is 2 × (2 + 15) = 34 px.
        myPaint.setStrokeWidth(getResources().getDisplayMetrics().density * (2 + 30f * seekBar.getProgress() / seekBar.getMax()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) return;
        // A new page of the new size keeps what was drawn.
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The old page is drawn unscaled at the top-left, so a smaller size crops it and a larger
        // one leaves white beyond it.
        if (old != null) canvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch || canvas == null) return false;
        if (paintResult != null) paintResult.onPaintTouch();
        // DOWN resets the start point so a new stroke does not join the previous stroke's last
        // point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // At touch down this is a dot.
        canvas.drawLine(lastX, lastY, event.getX(), event.getY(), myPaint);
        lastX = event.getX();
        lastY = event.getY();
        if (!hasDrawing) {
            hasDrawing = true;
            if (paintLayoutResult != null) paintLayoutResult.onShow();
        }
        invalidate();
        return true;
    }

    public interface PaintLayoutResult {
        void onShow();

        void onHide();
    }
}
