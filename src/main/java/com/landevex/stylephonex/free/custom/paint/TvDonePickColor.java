package com.landevex.stylephonex.free.custom.paint;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * "Done" button of the colour picker, filled with the picked colour.
 */
public class TvDonePickColor extends TextView {
    private int color;

    public TvDonePickColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color);
        // Dark text on light colours, white on dark ones.
        setTextColor(ColorUtils.calculateLuminance(color) > 0.4 ? Color.BLACK : Color.WHITE);
    }

    public int getColor() {
        return color;
    }
}
