/*
 * Wraps a ScrollView so one listener hears the vertical scroll offset on each scroll change, plus
 * touch down and touch end. All three callbacks are skipped while no listener is set, and the
 * touch callbacks run before the ScrollView itself handles the event.
 */
package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position, a finger going down (touchDown) and the finger
 * lifting (update).
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is passed on; the horizontal and old values are dropped.
        if (scrollViewListener != null) scrollViewListener.onScrollChanged(t);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            int action = ev.getActionMasked();
            // CANCEL counts as a lift, so update also runs when a parent takes the gesture away.
            if (action == MotionEvent.ACTION_DOWN) scrollViewListener.touchDown();
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                scrollViewListener.update();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScrollChanged(int y);

        void update();

        void touchDown();
    }
}
