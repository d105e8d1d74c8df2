/*
 * Turns a duration into display text and a unit symbol, sized for a display width given as a
 * character limit. The two secondary constructors convert seconds to milliseconds and delegate to
 * the Period constructor. That constructor normalizes the period to hours, minutes and seconds,
 * then picks a Joda-Time formatter by limit and by hour count. The chosen pattern sets both the
 * inherited value and unit. A null duration gives a null value with the minute unit.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatterBuilder;

public final class DurationValue extends FormattedValue {

    /**
     * Kept as given; only 5, 6 and 8 change the output, and any other value or null takes the full
     * hours, minutes and seconds layout.
     */
    private final Integer charLimit;
    private Period period;

    /**
     * Initializes new instance of DurationValue
     *
     * @param duration Duration
     * @param charLimit 5, 6, or 8 char limit is supported. Otherwise, returns hour, minute and second value.
     * @param hourMinuteSeparator hour minute separator
     * @param minuteSecondSeconds minute second separator
     */
    public DurationValue(Period duration, Integer charLimit, String hourMinuteSeparator, String minuteSecondSeconds) {

        if (charLimit != null && charLimit != 5 && charLimit != 6 && charLimit != 8) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getName());
            sb.append(" does not support character limitation of ");
            sb.append(charLimit);
        }

        this.charLimit = charLimit;
        period = duration;
        if (period == null) {
            value = null;
            unit = SelrozoApplication.getStringRes(R.string.unit_symbol_minute);
        } else {
            // Normalizing to the time type folds any days or weeks into hours and carries overflow
            // upward, so 90 minutes reads as 1 hour 30 minutes; milliseconds are never printed, so
            // partial seconds are dropped.
            period = period.normalizedStandard(PeriodType.time());

            if (this.charLimit != null && this.charLimit == 8) {
                // Above 99 hours the seconds are dropped, e.g. 120 h 5 min 9 s prints as 120, the
                // hour separator, then 05.
                if (period.getHours() > 99) {
                    value = new PeriodFormatterBuilder()
                        .appendHours()
                        .appendSeparator(hourMinuteSeparator)
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendMinutes()
                        .toFormatter()
                        .print(period);

                    unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
                } else {
                    // Hours print with at least one digit and minutes and seconds with two, e.g. 1
                    // h 2 min 3 s gives 1, separator, 02, separator, 03.
                    value = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .minimumPrintedDigits(1)
                        .appendHours()
                        .appendSeparator(hourMinuteSeparator)
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendMinutes()
                        .appendSeparator(minuteSecondSeconds)
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendSeconds()
                        .toFormatter()
                        .print(period);

                    unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
                }
            } else if (this.charLimit != null && (this.charLimit == 6 || this.charLimit == 5)) {
                // Above 99 hours only the whole hour count is shown; toStandardHours truncates, so
                // 150 h 30 min prints as 150.
                if (period.getHours() > 99) {
                    value = Integer.toString(period.toStandardHours().getHours());
                    unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
                } else if (period.getHours() > 0) {
                    // With at least one hour, seconds are omitted: 2 h 7 min 40 s prints as 2,
                    // separator, 07.
                    value = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .appendHours()
                        .appendSeparator(hourMinuteSeparator)
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendMinutes()
                        .toFormatter()
                        .print(period);


                    unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
                } else if (this.charLimit == 5) {
                    value = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .appendMinutes()
                        .appendSeparator(minuteSecondSeconds)
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendSeconds()
                        .toFormatter()
                        .print(period);

                    unit = SelrozoApplication.getStringRes(R.string.unit_symbol_minute);
                } else {
                    // Under an hour the six-character layout keeps hours and minutes and prints a
                    // zero hour, so 45 min gives 0, separator, 45 with the hour unit.
                    value = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .appendHours()
                        .appendSeparator(hourMinuteSeparator)
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendMinutes()
                        .toFormatter()
                        .print(period);

                    unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
                }
            } else {
                // Every field prints with two digits, so 5 seconds gives 00, separator, 00,
                // separator, 05.
                value = new PeriodFormatterBuilder()
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendHours()
                    .appendSeparator(hourMinuteSeparator)
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendMinutes()
                    .appendSeparator(minuteSecondSeconds)
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendSeconds()
                    .toFormatter()
                    .print(period);

                unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
            }
        }
    }

    /**
     * Initializes new instance of DurationValue
     *
     * @param durationInSeconds Duration in seconds
     * @param charLimit 5, 6, or 8 char limit is supported. Otherwise, returns hour, minute and second value.
     * @param hourMinuteSeparator hour minute separator
     * @param minuteSecondSeconds minute second separator
     */
    public DurationValue(Double durationInSeconds, Integer charLimit, String hourMinuteSeparator, String minuteSecondSeconds) {

        // The cast cuts off fractional milliseconds, e.g. 1.2345 s becomes 1234 ms; a null stays
        // null and reaches the null branch.
        this(
            durationInSeconds == null ? null : new Period((long) (durationInSeconds * 1000)),
            charLimit,
            hourMinuteSeparator,
            minuteSecondSeconds);
    }

    /**
     * Initializes new instance of DurationValue
     *
     * @param durationInSeconds Duration in seconds
     * @param charLimit 5, 6, or 8 char limit is supported. Otherwise, returns hour, minute and second value.
     * @param hourMinuteSeparator hour minute separator
     * @param minuteSecondSeconds minute second separator
     */
    public DurationValue(Integer durationInSeconds, Integer charLimit, String hourMinuteSeparator, String minuteSecondSeconds) {

        // Whole seconds are multiplied to milliseconds, e.g. 75 becomes 75000, which then prints
        // as 1 min 15 s in the chosen layout.
        this(
            durationInSeconds == null ? null : new Period(durationInSeconds * 1000),
            charLimit,
            hourMinuteSeparator,
            minuteSecondSeconds);
    }
}
