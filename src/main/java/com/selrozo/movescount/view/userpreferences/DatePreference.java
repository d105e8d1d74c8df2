/*
 * Stores a date as a "year-month-day" string with a 1-based month and no zero padding, for example
 * "1985-3-7". The initial value, from storage or the default, is split into the three int fields.
 * The dialog's DatePicker is seeded from those fields. A positive close rebuilds the string,
 * refreshes the localized summary and persists it when the change listener agrees.
 * onCreateDialogView must run before onBindDialogView and onDialogClosed, which both use the
 * picker it creates.
 */
package com.selrozo.movescount.view.userpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.view.ContentDescriber;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class DatePreference extends DialogPreference {
	
	private enum DateField {
		/**
		 * Each index selects a part of the string split on "-": Year is 0, Month 1, Day 2.
		 */
		Year(0), Month(1), Day(2);
		public final int index;
		private DateField(int index) {
			this.index = index;
		}
	}
	
	private int day = 0;
	private int month = 0;
	private int year = 0;

	private DatePicker picker = null;

	private final String separator = "-";
	
	private final ContentDescriber describer;
	
	/**
	 * Returns 0 when the string has no dash. Otherwise it parses one part; for "1985-3-7" and
	 * Month it returns 3.
	 */
	private static int parseField(String datestring, DateField field) {
		int num = 0;
		
		if(datestring.contains("-")) {
			String[] parts = datestring.split("-");
			num = Integer.parseInt(parts[field.index]);
		}
		
		return num;
	}
	
	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.describer = ContentDescriber.fromAttributeSet(attrs);

		setPositiveButtonText(context.getString(R.string.alert_button_set_text));
		setNegativeButtonText(context.getString(R.string.alert_button_cancel_text));
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		describer.describe(view);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new DatePicker(getContext());
		picker.setCalendarViewShown(false);
		Calendar cal = Calendar.getInstance();
		// Only the year is changed, so the minimum keeps today's month, day and time of day, but
		// in 1910; the maximum is the current moment.
		cal.set(Calendar.YEAR, 1910);
		picker.setMinDate(cal.getTimeInMillis());
		DateTime curDate = new DateTime();
		picker.setMaxDate(curDate.getMillis());
		return picker;
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Stored months are 1-based while DatePicker months are 0-based, so a stored 3 (March) is
		// passed as 2.
		picker.updateDate(year, month-1, day);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
            year = picker.getYear();
            month = picker.getMonth() + 1;
            day = picker.getDayOfMonth();
			// Unpadded fields give strings like "1985-3-7"; parseField and formatDate split on "-"
			// and accept both this and the padded yyyy-MM-dd form.
			String dateString = year + separator + month + separator + day;
			setSummary(formatDate(dateString));
			// The fields and summary are updated even when the listener rejects the value; only
			// persisting depends on its answer.
			if (callChangeListener(dateString)) {
				persistString(dateString);
			}
		}
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		String date;
		if (restorePersistedValue) {
			// With no declared default, today's date in yyyy-MM-dd form is the fallback when
			// nothing is persisted.
			if (defaultValue == null) {
				Calendar calendar = Calendar.getInstance();
				String defaultValueS = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()); 
				date = getPersistedString(defaultValueS);
			} else {
				date = getPersistedString(defaultValue.toString());
			}
		} else {
			// When not restoring, the declared default string is used as-is and is not persisted
			// here.
			date = defaultValue.toString();
		}
		
		year = parseField(date, DateField.Year);
		month = parseField(date, DateField.Month);
		day = parseField(date, DateField.Day);

		setSummary(formatDate(date));
	}

	/**
	 * Builds midnight of that date in the default time zone, then formats it as a numeric date
	 * with the year in the device locale's order.
	 */
	private CharSequence formatDate(CharSequence dateStr) {
		String[] parts = dateStr.toString().split("-");
		String year = parts[0];
		String month = parts[1];
		String day = parts[2];
		DateTime dt = new DateTime(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), 0, 0);
		long millis = dt.getMillis();
		return DateUtils.formatDateTime(getContext(), millis, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
	}
	
	/**
	 * Updates fields, summary and storage together without consulting the change listener.
	 */
	public final void setDate(String date) {
		year = parseField(date, DateField.Year);
		month = parseField(date, DateField.Month);
		day = parseField(date, DateField.Day);

		setSummary(formatDate(date));

		persistString(date);
	}
}
