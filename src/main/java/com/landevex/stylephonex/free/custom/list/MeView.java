/*
 * Lays out a row for the user's own messages, aligned to the end edge. It fills in the init hook
 * that MessageView's constructors call, adding the image row, the text row and the retry label
 * that the base class created. The rows start shifted by sizeTime so the time column sits past the
 * end edge. onChangeSwipe moves them back as the user swipes toward the start, and onEnd animates
 * them back to the resting offset.
 */
package com.landevex.stylephonex.free.custom.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.landevex.stylephonex.free.R;

public class MeView extends MessageView {

    public MeView(Context context) {
        super(context);
    }

    public MeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();

        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setOrientation(HORIZONTAL);
        addView(llIm, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The image slot starts at 5/9 of the screen width. MessageView.setItemMessage later
        // changes width and height on these params, which relies on im being added here with
        // LinearLayout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 9,
                LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, params);
        int size = (int) getResources().getDimension(R.dimen.size_im_error);
        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(size, size);
        errorParams.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(imErrorIm, errorParams);
        llIm.addView(tvTimeIm, new LinearLayout.LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        llTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llTv.setOrientation(HORIZONTAL);
        addView(llTv, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, params);
        // The same errorParams object is used for both error icons, so a change to it affects
        // both.
        llTv.addView(imErrorTv, errorParams);
        llTv.addView(tvTime, new LinearLayout.LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, params);

        // Shifts each row by the time column's width, which pushes that column past the end edge
        // until a swipe pulls it back.
        llIm.setTranslationX(sizeTime);
        llTv.setTranslationX(sizeTime);
        tvContent.setBackgroundResource(R.drawable.bubble_me);
    }

    @Override
    public void onChangeSwipe(float value) {
        // Values are clamped to -2.5 × sizeTime and then divided by 3. For example, sizeTime 60
        // clamps to -150, giving swipeValue -50 and a row translation of 10. Positive values are
        // ignored; 0 puts the row back.
        if (value < -2.5*sizeTime) value = (float) (-2.5 * sizeTime);
        // Time labels move at a sixth of the row's shift. With sizeTime 60 and swipeValue -50, the
        // row sits at 10 and the time label moves by about -8.
        if (value <= 0){
            swipeValue = value/3;
            if (llTv.getVisibility() == VISIBLE){
                llTv.setTranslationX(swipeValue + sizeTime);
                tvTime.setTranslationX(swipeValue/6);
            }
            if (llIm.getVisibility() == VISIBLE){
                llIm.setTranslationX(swipeValue + sizeTime);
                tvTimeIm.setTranslationX(swipeValue/6);
            }
        }
    }

    @Override
    public void onEnd() {
        handler.post(runnable);
    }

    /**
     * Springs the row back. Each 5 ms tick adds 20 to swipeValue and passes swipeValue*3, so the
     * division in onChangeSwipe leaves the value unchanged. Starting from -50, the value goes -30,
     * -10, then 10, which ends the loop with onChangeSwipe(0).
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            swipeValue += 20;
            if (swipeValue < 0){
                onChangeSwipe(swipeValue*3);
                handler.postDelayed(this, 5);
            }else onChangeSwipe(0);
        }
    };

}
