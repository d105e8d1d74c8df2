/*
 * Turns a speed in meters per second into a pace string of whole minutes and two-digit seconds.
 * The unit is per 100 meters or per 100 yards, chosen by the metric flag. Speed is inverted to
 * time per meter, converted, then split into minutes and rounded seconds.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.UnitConversion;

import java.security.InvalidParameterException;

public final class PaceValue extends FormattedValue {

    private boolean metric;
    private Float pace;

    /**
     * Initializes new instance of PaceValue
     *
     * @param paceInMetersPerSecond Speed in meters per second
     * @param metric                true if metric units should be used
     * @param minutesSecondsSeparator Separator for minutes and seconds
     */
    public PaceValue(Float paceInMetersPerSecond, boolean metric, String minutesSecondsSeparator) {

        // Negative speeds are rejected with InvalidParameterException; null is allowed and gives a
        // null value.
        if (paceInMetersPerSecond != null && paceInMetersPerSecond < 0) {
            throw new InvalidParameterException();
        }

        this.metric = metric;

        if (paceInMetersPerSecond != null) {
            // A zero speed maps to a zero pace instead of dividing by zero, so it prints as 0,
            // separator, 00.
            pace = paceInMetersPerSecond > 0 ? 1f / paceInMetersPerSecond : 0f;
        }
        else {
            pace = null;
        }

        unit = this.metric
                ? SelrozoApplication.getStringRes(R.string.unit_symbol_minutes_per_hectometer)
                : SelrozoApplication.getStringRes(R.string.unit_symbol_minutes_per_hectoyard);

        if (pace == null) {
            value = null;
        } else {
            double convertedValue = (metric
                    ? UnitConversion.paceToMinutesPer100Meters(pace)
                    : UnitConversion.paceToMinutesPer100Yards(pace)).floatValue();

            // The converted value is split as fractional minutes, e.g. 5.25 gives 5 minutes and 15
            // seconds.
            int minutes = Double.valueOf(Math.floor(convertedValue)).intValue();
            int seconds = (int) Math.round((convertedValue - minutes) * 60);
            // Rounding may carry a full minute over
            if (seconds == 60) {
                minutes++;
                seconds = 0;
            }
            value = String.format("%d" + minutesSecondsSeparator + "%02d", minutes, seconds);
        }
    }
}
