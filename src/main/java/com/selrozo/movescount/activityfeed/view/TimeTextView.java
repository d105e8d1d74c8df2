/*
 * Shows a DateTime as a short relative label. A time on the same calendar day shows a just-now
 * string, minutes or hours; the previous day shows a yesterday string; anything older shows an
 * abbreviated weekday with day and month. Each constructor binds the unit symbols and labels from
 * string resources. Days are compared by printing both times as year-month-day keys.
 */
package com.selrozo.movescount.activityfeed.view;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.FontTextView;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeTextView extends FontTextView {

    /**
     * Joda formatters are immutable, so all instances share these.
     */
    private static DateTimeFormatter dayKeyFormatter = DateTimeFormat.forPattern("yyyyMMdd");

    private static DateTimeFormatter weekdayFormatter = DateTimeFormat.forPattern("EEE d.M.");

    @BindString(R.string.unit_symbol_hour)
    String hourUnitSymbol;
    @BindString(R.string.unit_symbol_minute)
    String minuteUnitSymbol;
    @BindString(R.string.shoutbox_timeago_just_now)
    String justNowString;
    @BindString(R.string.shoutbox_timeago_yesterday)
    String yesterdayString;

    public TimeTextView(Context context) {
        super(context);
        ButterKnife.bind(this);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this);
    }

    public void setTime(DateTime dateTime) {
        // now uses the default time zone, while each DateTime keeps its own zone when printed for
        // the day check.
        DateTime now = new DateTime();

        if (isSameDay(dateTime, now)) {
            // A time later than now gives a negative duration and so shows the just-now text.
            Duration d = new Duration(dateTime, now);
            if (d.getStandardMinutes() < 10) {
                setText(justNowString);
            } else if (d.getStandardHours() < 1) {
                setText(d.getStandardMinutes() + " " + minuteUnitSymbol);
            } else {
                setText(d.getStandardHours() + " " + hourUnitSymbol);
            }
        } else if (isSameDay(dateTime, now.minusDays(1))) {
            setText(yesterdayString);
        } else {
            setText(weekdayFormatter.print(dateTime));
        }
    }

    private static boolean isSameDay(DateTime first, DateTime second) {
        String firstKey = dayKeyFormatter.print(first);
        String secondKey = dayKeyFormatter.print(second);
        return firstKey.equals(secondKey);
    }
}
