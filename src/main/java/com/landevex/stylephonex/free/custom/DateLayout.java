/*
 * A centred, small grey TextView that formats a message time as a day header. setDate shows only
 * the time for today, and otherwise the abbreviated weekday, date and time in the device's locale.
 */
package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;

/**
 * Day header above the first message of a day, e.g. "Today 09:30" or "Mon, May 5, 09:30".
 */
public class DateLayout extends TextView {

    public DateLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTextColor(getResources().getColor(R.color.colorContentThread));
        // 8 dp converted to pixels by screen density, e.g. 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
    }

    public void setDate(long date) {
        setText(DateUtils.isToday(date)
                ? "Today " + DateUtils.formatDateTime(getContext(), date, DateUtils.FORMAT_SHOW_TIME)
                : DateUtils.formatDateTime(getContext(), date, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
    }
}
