/*
 * Shows a millisecond timestamp as the time of day when it falls today, else as a numeric date,
 * formatted by DateUtils with the view's context.
 */
package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Thread date: the time for today, else the date.
 */
public class TextDate extends TextView {

    public TextDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void longToTime(long time) {
        setText(DateUtils.formatDateTime(getContext(), time, DateUtils.isToday(time)
                ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
    }
}
