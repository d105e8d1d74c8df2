/*
 * Renders a Joda DateTime through Android's DateUtils as either a time-only string or a full
 * numeric date and time, depending on the requested maximum length. The unit is always null, and a
 * null DateTime gives a null value.
 */
package com.selrozo.movescount.format;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;

public final class DateValue extends FormattedValue {

    private final Integer  maxLength;
    private final DateTime dateTime;
    /**
     * Passed to DateUtils so that formatting follows the device's locale and clock settings.
     */
    private final Context  context;

    public DateValue(DateTime dateTime, Integer maxLength, Context context)  {
        if (maxLength == null || maxLength == 5) {
            // Does nothing
        } else {
            new StringBuilder().append(getClass().getName()).append(" does not support character limitation of ").append(maxLength);
        }
        
        this.maxLength = maxLength;
        this.dateTime  = dateTime;
        this.context   = context;
        this.unit      = null;
        
        // If dateTime == null, value == null
        if (this.dateTime == null) {
            this.value = null;
            
        } else {
            // A limit of exactly 5 selects time only, which fits five characters on a 24-hour
            // clock, as in "14:05". Any other limit, including null, gets the numeric date with
            // year and time.
            if (this.maxLength != null && maxLength == 5) {
                this.value = DateUtils.formatDateTime(this.context, dateTime.getMillis(), DateUtils.FORMAT_SHOW_TIME);
            } else {
                this.value = DateUtils.formatDateTime(this.context, dateTime.getMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
            }
        }
    }
}
