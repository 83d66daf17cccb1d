/*
 * Darkens the whole screen and leaves a clear circle around a given point, then widens the circle
 * until it covers the screen and hides the view. action builds a full-screen overlay filled with a
 * translucent dark colour, plus a mask bitmap holding a white disc. changeBitmap cuts the mask out
 * of the overlay and redraws. A handler ticks every 5 ms; after 300 ticks, each tick grows the
 * radius and cuts again. x, y, r, both bitmaps and canvas are shared state that action sets before
 * the loop or onDraw uses them.
 */
package com.landevex.stylephonex.free.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HeadlightView extends View {
    private Handler handler;
    /**
     * This is the fill for the mask disc. Only its coverage matters for DST_OUT, not its colour.
     */
    private Paint paint;
    private int x, y, r, count;
    private Bitmap bitmap, bmCycle;
    private Canvas canvas;

    public HeadlightView(Context context) {
        super(context);
        init();
    }

    public HeadlightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadlightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFFFFF"));
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void action(int px, int py) {
        x = px;
        y = py;
        if (bitmap != null) {
            bitmap = null;
            bmCycle = null;
            canvas = null;
        }

        int wid = getResources().getDisplayMetrics().widthPixels;
        int hei = getResources().getDisplayMetrics().heightPixels;
        // The starting radius is a quarter of the screen width, for example 270 px on a 1080 px
        // screen.
        r = wid / 4;
        bitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
        bmCycle = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);

        setBmCycle();
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ad000000"));
        changeBitmap();
        // Cancels any loop left from an earlier action and resets the tick counter, so the
        // 300-tick hold starts again.
        handler.removeCallbacks(runnable);
        count = 0;
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count++;
            handler.postDelayed(this, 5);
            // With width 1080, the radius grows 270, 378, and so on up to 1026, then 1134. The
            // eighth growth tick passes 1080 and hides the view.
            if (count >= 300) {
                r += getResources().getDisplayMetrics().widthPixels / 10;
                if (r > getResources().getDisplayMetrics().widthPixels) {
                    setVisibility(GONE);
                    handler.removeCallbacks(this);
                } else {
                    setBmCycle();
                    changeBitmap();
                }
            }
        }
    };

    private void changeBitmap() {
        Paint paintDe = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT keeps the overlay only where the mask is transparent, so the disc becomes a
        // hole.
        paintDe.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bmCycle, 0, 0, paintDe);
        paintDe.setXfermode(null);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        invalidate();
    }

    private void setBmCycle() {
        // Discs build up on bmCycle. Each larger disc covers the previous one, so the hole only
        // ever grows.
        Canvas bmCycleCanvas = new Canvas(bmCycle);
        bmCycleCanvas.drawCircle(x, y, r, paint);
    }

}
