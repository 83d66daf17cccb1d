package com.landevex.stylephonex.free.custom.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.landevex.stylephonex.free.R;

/**
 * Row for received messages. The bubble sits at the start edge and stays there; the time sits
 * off the end edge, and swiping left slides it in.
 */
public class YouView extends MessageView {

    public YouView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        int margin = (int) getResources().getDimension(R.dimen.margin_end_message);

        llIm.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addView(llIm, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 9,
                LayoutParams.WRAP_CONTENT);
        params.setMarginStart(margin);
        llIm.addView(im, params);
        // The time takes the rest of the row, its text at the end edge.
        llIm.addView(tvTimeIm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        llTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addView(llTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(margin);
        llTv.addView(tvContent, params);
        llTv.addView(tvTime, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(margin);
        addView(tvTry, params);

        tvTime.setGravity(Gravity.END);
        tvTimeIm.setGravity(Gravity.END);
        onChangeSwipe(0);
        tvContent.setBackgroundResource(R.drawable.views_bubble_you);
        tvContent.getTvContent().setTextColor(Color.BLACK);
    }

    @Override
    public void onChangeSwipe(float value) {
        // Same clamp and scale as MeView; at the clamp the time is fully in.
        swipeValue = Math.max(-2.5f * sizeTime, Math.min(0, value)) / 3;
        tvTime.setTranslationX(sizeTime + swipeValue * 1.2f);
        tvTimeIm.setTranslationX(sizeTime + swipeValue * 1.2f);
    }

    @Override
    public void onEnd() {
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Eases back by 20 px per tick, as MeView does.
            swipeValue += 20;
            if (swipeValue < 0) {
                onChangeSwipe(swipeValue * 3);
                handler.postDelayed(this, 5);
            } else onChangeSwipe(0);
        }
    };
}
