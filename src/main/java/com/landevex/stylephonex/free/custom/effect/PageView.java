/*
 * Hosts one full-screen effect at a time, picked by a number from 5 to 10. action first removes
 * every child, then adds one of these: a KonfettiView driven by an OtherUntil helper, a
 * HeadlightView centred on a point, a BalloonView or a LoveView. Any other number leaves the
 * layout empty. The headlight point comes from the caller; when the caller passes -1 for x, it
 * comes instead from the last recorded touch or from setXY. setSample turns off touch recording.
 */
package com.landevex.stylephonex.free.custom.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.until.OtherUntil;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;

public class PageView extends RelativeLayout {
    private KonfettiView konfettiView;
    private int x, y;
    private boolean sample;

    public PageView(Context context) {
        super(context);
        init();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Each call adds a fresh KonfettiView that fills the layout. It is action's removeAllViews
     * that drops the old one.
     */
    private void addKonView() {
        if (konfettiView != null) {
            konfettiView = null;
        }
        konfettiView = new KonfettiView(getContext());
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(konfettiView, params);
    }

    public void action(int position, int x, int y) {
        removeAllViews();
        int wid = getResources().getDisplayMetrics().widthPixels/4;
        int hei = getResources().getDisplayMetrics().heightPixels/4;
        // Picks a random point in the middle half of the screen. With width 1080, wid is 270 and
        // px falls between 270 and 809.
        int px = wid + new Random().nextInt(wid*2);
        int py = hei + new Random().nextInt(hei*2);

        switch (position) {
            case 5:
                addKonView();
                OtherUntil.hinhNon(konfettiView, px, py);
                break;
            case 6:
                HeadlightView headlightView = new HeadlightView(getContext());

                // An x of -1 means no point was given, so the stored x and y are used instead.
                if (x != -1){
                    headlightView.action(x, y);
                }else headlightView.action(this.x, this.y);
                addView(headlightView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                OtherUntil.startAnim(getContext(), headlightView, R.anim.fake_in);
                break;
            case 7:
                addView(new BalloonView(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                break;
            case 8:
                addKonView();
                OtherUntil.hoaRoi(konfettiView);
                break;
            case 9:
                addView(new LoveView(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                break;
            case 10:
                addKonView();
                OtherUntil.phaoHoa(konfettiView, px, py);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records the position of every touch event unless in sample mode. It returns the default
        // result, so it does not claim the event itself.
        if (!sample) {
            x = (int) event.getX();
            y = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
