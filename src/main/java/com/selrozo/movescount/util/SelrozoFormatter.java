package com.selrozo.movescount.util;

import android.content.Context;

import com.selrozo.movescount.format.CadenceValue;
import com.selrozo.movescount.format.CaloriesPerMinute;
import com.selrozo.movescount.format.CaloriesValue;
import com.selrozo.movescount.format.DateValue;
import com.selrozo.movescount.format.DistanceValue;
import com.selrozo.movescount.format.DiveTypeValue;
import com.selrozo.movescount.format.DurationValue;
import com.selrozo.movescount.format.ElevationValue;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.format.HeartRateValue;
import com.selrozo.movescount.format.Hours;
import com.selrozo.movescount.format.IntegerValue;
import com.selrozo.movescount.format.Knots;
import com.selrozo.movescount.format.OxygenUptakeValue;
import com.selrozo.movescount.format.Pace;
import com.selrozo.movescount.format.PaceValue;
import com.selrozo.movescount.format.PercentValue;
import com.selrozo.movescount.format.Power;
import com.selrozo.movescount.format.Pressure;
import com.selrozo.movescount.format.Speed;
import com.selrozo.movescount.format.SwolfValue;
import com.selrozo.movescount.format.TemperatureValue;
import com.selrozo.movescount.format.TrainingEffect;
import com.selrozo.movescount.format.UnitlessValue;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.storage.profile.UserProfile;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Formatter that is used to show dates, times and other metric values.
 * <p>
 * Values are shown with the units of the unit system selected by the user,
 * and with the time and decimal separators of the current Locale.
 */

public class SelrozoFormatter {
    /**
     * Separators are read from the default locale once, in the constructor, so a later locale
     * change needs a new instance.
     */
    public static final String TAG = "SelrozoFormatter";

    /**
     * Minutes and seconds always use the prime sign, whatever the locale.
     */
    public static final String DEFAULT_MINUTE_AND_SECOND_SEPARATOR = "\u2032"; // prime U+2032
    public static final String DEFAULT_HOUR_AND_MINUTE_SEPARATOR = ":";
    public static final String DEFAULT_DECIMAL_SEPARATOR = ".";

    private String hourAndMinuteSeparator = DEFAULT_HOUR_AND_MINUTE_SEPARATOR;
    private String decimalSeparator = DEFAULT_DECIMAL_SEPARATOR;
    private static final String minuteAndSecondSeparator = DEFAULT_MINUTE_AND_SECOND_SEPARATOR;

    private String[] amPmStrings;

    private final UserProfile userProfile;
    private final Context context;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String[] getAmPmStrings() {
        return amPmStrings;
    }

    /**
     * The profile is read on every isMetric call, so a unit change applies without rebuilding the
     * formatter.
     */
    public SelrozoFormatter(Context applicationContext, UserProfile userProfile) {
        super();
        this.context = applicationContext;
        this.userProfile = userProfile;

        parseTimeSeparators();
    }

    public String getHourAndMinuteSeparator() {
        return hourAndMinuteSeparator;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * Formats Double to correct unit and limit decimals.
     * To be used with Double values.
     *
     * @param value Value type to formatting
     * @param decimalLimit Decimal limit
     * @param l Double value to be formatted
     * @return The formatted value.
     */
    public FormattedValue format(MetricType value, Integer decimalLimit, Double l) {
        FormattedValue formatted;

        switch (value) {
            case DIVE_TIME:
            case TIME:
                formatted = new DurationValue(l, decimalLimit, hourAndMinuteSeparator, minuteAndSecondSeparator);
                break;
            case ASCENT:
            case DESCENT:
                formatted = new ElevationValue(l, isMetric());
                break;
            default:
                // Each overload throws for any metric type it does not list.
                throw new InvalidParameterException("Valuetype (" + value.name() + ") not supported for Double values.");
        }

        return formatted;
    }

    /**
     * Formats Integer to correct unit and limit decimals.
     * To be used with Integer values.
     *
     * @param value Value type to formatting
     * @param decimalLimit Decimal limit
     * @param i Integer value to be formatted
     * @return The formatted value.
     */
    public FormattedValue format(MetricType value, Integer decimalLimit, Integer i) {
        FormattedValue formatted;

        switch (value) {
            case TIME:
            case DIVE_SURFACE_TIME:
                formatted = new DurationValue(i, decimalLimit, hourAndMinuteSeparator, minuteAndSecondSeparator);
                break;
            case DISTANCE:
                formatted = new DistanceValue(i, decimalLimit, isMetric());
                break;
            case ENERGY:
                formatted = new CaloriesValue(i);
                break;
            case MOMENTARY_ENERGY:
                formatted = new CaloriesPerMinute(i);
                break;
            case SEA_LEVEL_PRESSURE:
                formatted = new Pressure(i);
                break;
            case MIN_HEARTRATE:
            case AVG_HEARTRATE:
            case PEAK_HEARTRATE:
            case HEARTRATE:
                formatted = new HeartRateValue(i);
                break;
            case CATCH_FISH:
            case CATCH_SMALL_GAME:
            case CATCH_BIRD:
            case CATCH_BIG_GAME:
            case CATCH_SHOT_COUNT:
                formatted = new UnitlessValue(i);
                break;
            case DIVE_MODE:
                formatted = new DiveTypeValue(i);
                break;
            case DIVE_VISIBILITY:
                formatted = new DistanceValue(i, decimalLimit, isMetric());
                break;
            case DIVE_NUMBER_IN_SERIES:
                formatted = new IntegerValue(i);
                break;
            default:
                throw new InvalidParameterException("Valuetype (" + value.name() + ") not supported for Integer values.");
        }

        return formatted;
    }

    /**
     * Formats float to correct unit and limit decimals.
     * To be used with float values.
     * @param value Value type to formatting
     * @param decimalLimit Decimal limit
     * @param f float value to be formatted
     * @return The formatted value.
     */
    public FormattedValue format(MetricType value, Integer decimalLimit, Float f) {
        FormattedValue formatted;

        switch (value) {
            case SPEED:
            case AVG_SPEED:
            case MAX_SPEED:
            case VERTICAL_SPEED:
                formatted = new Speed(f, decimalLimit, isMetric());
                break;
            case AVG_PACE:
            case PACE:
                formatted = new Pace(f, isMetric(), minuteAndSecondSeparator);
                break;
            case AVG_SPEED_KNOTS:
                formatted = new Knots(f);
                break;
            case SWIM_PACE:
            case SWIM_PACE_SPEED:
                formatted = new PaceValue(f, isMetric(), minuteAndSecondSeparator);
                break;
            case AVG_SWOLF:
                formatted = new SwolfValue(f);
                break;
            case TEMPERATURE:
            case AVG_TEMP:
            case DIVE_MAX_DEPTH_TEMPERATURE:
                formatted = new TemperatureValue(f, isMetric());
                break;
            case CADENCE:
            case BIKE_CADENCE:
                formatted = new CadenceValue(f);
                break;
            case DEVICE_BATTERY_CHARGE:
                formatted = new PercentValue(f);
                break;
            case PTE:
                formatted = new TrainingEffect(f);
                break;
            case RECOVERY_TIME:
                formatted = new Hours(f);
                break;
            // Math.round on a float returns int, so 42.5f becomes 43 and 42.4f becomes 42.
            case PERFORMANCE_LEVEL:
                formatted = new IntegerValue(Math.round(f));
                break;
            case AVG_POWER:
                formatted = new Power(f);
                break;
            case PEAK_EPOC:
                formatted = new OxygenUptakeValue(f);
                break;
            case ALTITUDE:
            case LOW_ALTITUDE:
            case HIGH_ALTITUDE:
            case ASCENT:
            case DESCENT:
                formatted = new ElevationValue(f, isMetric());
                break;
            // Unlike the other elevation metrics, max depth passes an extra byte argument of 0.
            case MAX_DEPTH:
                formatted = new ElevationValue(f, isMetric(), (byte) 0);
                break;

            default:
                throw new InvalidParameterException("Valuetype (" + value.name() + ") not supported for float values.");
        }

        return formatted;
    }

    /**
     * Formats DateTime value to user defined unit.
     * To be used only for DateTime data types.
     * @param value Value type to formatting
     * @param decimalLimit Decimal limit
     * @param dt The DateTime value to be formated
     * @return Formatted value
     */
    public FormattedValue format(MetricType value, Integer decimalLimit, DateTime dt) {
        FormattedValue formatted;

        switch (value) {
            case DAYTIME:
                formatted = new DateValue(dt, decimalLimit, context);
                break;
            default:
                throw new InvalidParameterException("Valuetype (" + value.name() + ") not supported for DateTime values.");
        }

        return formatted;
    }


    /**
     * Formats Period time value to user defined unit.
     * To be used only for Period data types.
     * <p>
     * Period includes a specific amount of hours, minutes, days etc.
     *
     * @param value        Value type to formatting
     * @param decimalLimit Decimal limit
     * @param period       Period instance holding the data.
     * @return Formatted value.
     */
    public FormattedValue format(MetricType value, Integer decimalLimit, Period period) {
        FormattedValue formatted;

        switch (value) {
            case TIME:
                formatted = new DurationValue(period, decimalLimit, hourAndMinuteSeparator, minuteAndSecondSeparator);
                break;
            default:
                throw new InvalidParameterException("Valuetype (" + value.name() + ") not supported for Period values.");
        }

        return formatted;
    }

    public boolean isMetric() {
        return userProfile.getUnits().isMetric();
    }

    private void parseTimeSeparators() {
        parseTimeSeparators(Locale.getDefault());
    }

    /**
     * Formats the current time in the short style to discover the locale's hour and minute
     * separator.
     */
    private void parseTimeSeparators(Locale locale) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        Date date = new Date();

        amPmStrings = symbols.getAmPmStrings();

        String formattedTime = format.format(date);
        // AM and PM markers are removed first so they are not taken as the separator. For example,
        // "3:45 PM" becomes "3:45 ", and the scan finds ":".
        for (String amPm : amPmStrings) {
            formattedTime = formattedTime.replace(amPm, "");
        }

        // the first non-digit character after a digit of the formatted time separates hours and minutes
        boolean digitSeen = false;
        for (int i = 0; i < formattedTime.length(); ++i) {
            // If the text contains only digits, the default ":" stays in place.
            if (Character.isDigit(formattedTime.charAt(i))) {
                digitSeen = true;
            } else if (digitSeen) {
                hourAndMinuteSeparator = formattedTime.substring(i, i + 1);
                break;
            }
        }

        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(locale);
        decimalSeparator = Character.toString(decimalSymbols.getDecimalSeparator());
    }
}
