package com.landevex.stylephonex.free.custom.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Message list that sorts each gesture into a tap, a long press, a sideways drag (which shows the
 * times) or a scroll. Rows report the touched child on touch down, before the gesture ends.
 */
public class MyRecyclerView extends RecyclerView {
    // 0 undecided, 1 sideways drag, 2 scroll, 3 long press done.
    private int mode;
    private float downX, downY;
    private final int slop;
    private RecyclerTouchCallBack recyclerTouchCallBack;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            mode = 3;
            recyclerTouchCallBack.onAction(false, true);
        }
    };

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRecyclerTouchCallBack(RecyclerTouchCallBack recyclerTouchCallBack) {
        this.recyclerTouchCallBack = recyclerTouchCallBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (recyclerTouchCallBack == null) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                downX = ev.getX();
                downY = ev.getY();
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (mode == 0 && Math.hypot(dx, dy) > slop) {
                    removeCallbacks(longPress);
                    mode = Math.abs(dx) > Math.abs(dy) ? 1 : 2;
                }
                // A sideways drag is kept from the list, so it does not scroll.
                if (mode == 1) {
                    recyclerTouchCallBack.onMove(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (mode == 1) recyclerTouchCallBack.onUp();
                if (mode == 0 && ev.getActionMasked() == MotionEvent.ACTION_UP)
                    recyclerTouchCallBack.onAction(true, false);
                else if (mode != 3) recyclerTouchCallBack.onActionEnd();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface RecyclerTouchCallBack {
        /**
         * dx is the distance from the touch down, negative to the left.
         */
        void onMove(float dx);

        void onUp();

        /**
         * A tap (click) or a long press (longClick) ended on the list.
         */
        void onAction(boolean click, boolean longClick);

        void onActionEnd();
    }
}
