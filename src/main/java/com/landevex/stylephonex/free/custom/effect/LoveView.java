/*
 * Plays a one-shot heart animation: the heart image starts 50 px wide at the screen centre and
 * grows by 10 px every 10 ms while fading. The loop starts in init, so the effect runs as soon as
 * the view is built. Once the size reaches the screen width, the loop stops and the bitmap is
 * cleared so nothing more is drawn.
 */
package com.landevex.stylephonex.free.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.landevex.stylephonex.free.R;

public class LoveView extends View {

    private Handler handler;
    private Paint paint;
    private Bitmap bitmap;
    private int size;
    private Rect rect;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 10);
            int wid = getResources().getDisplayMetrics().widthPixels;
            int hei = getResources().getDisplayMetrics().heightPixels;
            size += 10;
            // Sets a square of side size centred on the screen.
            rect.set((wid - size)/2, (hei - size)/2, (wid + size)/2, (hei + size)/2);
            // Opacity falls linearly as size grows; for example, width 1080 and size 540 give
            // alpha 127.
            paint.setAlpha(255 * (wid - size) / wid);
            if (size >= wid) {
                handler.removeCallbacks(this);
                bitmap = null;
            }
            invalidate();
        }
    };

    public LoveView(Context context) {
        super(context);
        init();
    }

    public LoveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_heart);
        rect = new Rect();
        size = 50;

        handler.post(runnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null source rectangle draws the whole image scaled into rect.
        if (bitmap != null)canvas.drawBitmap(bitmap, null, rect, paint);
    }


}
