/*
 * Edits a date setting through a DatePickerDialog that opens on click. The dialog is seeded with
 * the current value, or 1 January 2000 when there is none, and bounded by the optional minDate and
 * maxDate. The picked day becomes a midnight DateTime that is stored with a numeric label that
 * includes the year.
 */
package com.selrozo.movescount.view.settings;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public class DateSetting extends SettingBase<DateTime> {

    /**
     * Set directly by callers before the setting is clicked; null means no bound on that side.
     */
    public DateTime minDate, maxDate;

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // DatePicker months start at 0 and Joda months at 1, so monthOfYear 0 becomes January
            // (1). The time is midnight in the default time zone.
            DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
            updateValue(date, formatDate(date));
        }
    };

    public DateSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DateSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onSettingClick() {
        DateTime date = getValue();
        if (date == null) {
            date = new DateTime(2000, 1, 1, 0, 0);
        }

        // Converts back to the dialog's 0-based month, so January (1) is passed as 0.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dateSetListener, date.getYear(), date.getMonthOfYear() - 1,
                date.getDayOfMonth());
        if (minDate != null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getMillis());
        }
        if (maxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getMillis());
        }
        datePickerDialog.show();
    }

    @Override
    public void setValue(final DateTime value) {
        // The value must be non-null, because formatDate reads its millis.
        setValueSilently(value, formatDate(value));
    }

    private String formatDate(DateTime date) {
        return DateUtils.formatDateTime(getContext(), date.getMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
