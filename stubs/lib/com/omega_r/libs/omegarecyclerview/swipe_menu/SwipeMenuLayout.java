// Stand-in for the OmegaRecyclerView library (not served from a registry): holds a row's content over its right menu; a left drag slides the content away.
package com.omega_r.libs.omegarecyclerview.swipe_menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

public class SwipeMenuLayout extends FrameLayout {
    SwipeSwitchListener listener;
    boolean swipeEnable = true;
    private View content, menu;
    private final int slop;
    private float downX, downY, startX;

    public SwipeMenuLayout(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // The menu sits at the right, behind the content.
    void setViews(View content, View menu) {
        this.content = content;
        this.menu = menu;
        ((LayoutParams) menu.getLayoutParams()).gravity = Gravity.END;
        menu.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        menu.setVisibility(INVISIBLE);
        addView(menu);
        addView(content);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            startX = content.getTranslationX();
            return false;
        }
        // A sideways drag is taken from the content; taps and vertical moves pass on.
        float dx = Math.abs(event.getX() - downX);
        if (swipeEnable && event.getActionMasked() == MotionEvent.ACTION_MOVE && dx > slop && dx > Math.abs(event.getY() - downY)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnable) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only a leftward drag moves the content, and it stops once the right menu is
                // fully shown; the library's layout can also open a left menu with a rightward
                // drag, which this stub never does.
                setOffset(Math.max(-menu.getWidth(), Math.min(0, startX + event.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu's width it opens fully, else it closes.
                slide(-content.getTranslationX() > menu.getWidth() / 2f);
        }
        return true;
    }

    void slide(final boolean open) {
        if (listener != null) {
            if (open) listener.beginMenuOpened(this);
            else listener.beginMenuClosed(this);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationX(), open ? -menu.getWidth() : 0);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener == null) return;
                if (open) listener.endMenuOpened(SwipeMenuLayout.this);
                else listener.endMenuClosed(SwipeMenuLayout.this);
            }
        });
        animator.start();
    }

    private void setOffset(float x) {
        content.setTranslationX(x);
        menu.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
    }
}
