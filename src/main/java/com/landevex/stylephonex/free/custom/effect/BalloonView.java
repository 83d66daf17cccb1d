/*
 * Floats four balloon images up the screen until each has risen out of sight. init decodes each
 * drawable, scales it to a random size, places it just below the bottom edge at a random x, gives
 * it random speeds, and then starts a handler loop. Every 10 ms the loop moves each live balloon
 * and clears its bitmap once it is fully above the top; when none are left, the loop stops. draw
 * paints only balloons whose bitmap is still set, so a cleared balloon simply disappears.
 */
package com.landevex.stylephonex.free.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import java.util.Random;

public class BalloonView extends View {

    private Handler handler;

    public BalloonView(Context context) {
        super(context);
        init();
    }

    public BalloonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BalloonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    class ItemBalloon {
        Bitmap bitmap;
        int x, y, speedY, speedX;

        ItemBalloon(Bitmap bitmap, int x, int y, int speedY, int speedX) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.speedX = speedX;
            this.speedY = speedY;
        }
    }

    /**
     * There is one entry per drawable in init's list. Entries are never removed; only their bitmap
     * is set to null once they are off-screen.
     */
    private ItemBalloon balloons[];

    private void init() {
        handler = new Handler();
        int list[] = {R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4};
        balloons = new ItemBalloon[list.length];
        Random ran = new Random();
        for (int i = 0; i < list.length; i++) {
            // The target size ranges from 100 to 249 and is passed to getResizedBitmap.
            int size = 100 + ran.nextInt(150);
            Bitmap bm = UntilSoundAndImage.getResizedBitmap(BitmapFactory.decodeResource(getResources(), list[i]), size);

            // The start x is anywhere across the screen width and the start y is 0 to 99 px below
            // the bottom. The rise speed is 8 to 14 px per tick and the sideways drift is -1 to 2
            // px per tick.
            balloons[i] = new ItemBalloon(bm,
                    ran.nextInt(getResources().getDisplayMetrics().widthPixels),
                    getResources().getDisplayMetrics().heightPixels + ran.nextInt(100),
                    8 + ran.nextInt(7),
                    2 - ran.nextInt(4));
        }

        // runnable is a field initializer, which runs before the constructor body calls init, so
        // it is already set here.
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the checks keeps the loop going; the removeCallbacks below cancels
            // this very post once every balloon is gone.
            handler.postDelayed(this, 10);
            boolean check = true;
            for (ItemBalloon balloon : balloons) {
                if (balloon.bitmap != null) {
                    balloon.y -= balloon.speedY;
                    balloon.x += balloon.speedX;

                    // A balloon is gone when its top edge is at least its own height above the
                    // view, for example a 150 px bitmap at y -150.
                    if (balloon.y <= -balloon.bitmap.getHeight()) {
                        balloon.bitmap = null;
                    } else check = false;
                }
            }
            if (check) handler.removeCallbacks(runnable);
            invalidate();
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ItemBalloon balloon : balloons) {
            if (balloon.bitmap != null) {
                canvas.drawBitmap(balloon.bitmap, balloon.x, balloon.y, null);
            }
        }
    }
}
