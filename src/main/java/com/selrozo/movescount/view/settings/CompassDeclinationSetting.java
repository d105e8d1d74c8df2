/*
 * Lets the user pick a compass declination as a sign, whole degrees from 0 to 90 and an optional
 * half degree, on three number pickers inside a collapsible container. The stored value is a
 * string holding the angle in radians. setValue converts that string to degrees and positions the
 * pickers. Each picker's change listener instead rebuilds degrees from all three pickers, negates
 * the result when the sign picker is at 1, and passes the radians string and a label to
 * updateValue. getCompassDeclinationStr builds that label from declinationDegrees, using either a
 * minus prefix or east/west words as the styled attribute requests, and the "off" text for zero.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.Styleables;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.NumberFormatter;

import java.util.Locale;

public class CompassDeclinationSetting extends ExpandableSetting<String> {

    /**
     * Default sign labels: position 0 of signPicker is positive and position 1 is negative, which
     * is the index the listeners test.
     */
    private static final String[] signLabels = {"+", "-"};
    /**
     * Chosen once in initFromAttributes. It is either the shared signLabels array or the east/west
     * strings, and it is shown by signPicker.
     */
    private String[] displayedSigns;

    /**
     * Signed declination in degrees, read by getCompassDeclinationStr. When set from the pickers
     * it has a resolution of 0.5.
     */
    double declinationDegrees = 0.0;
    private boolean useCardinalLabels;
    @BindView(R.id.signPicker) NumberPicker signPicker = null;
    @BindView(R.id.degreePicker) NumberPicker degreePicker = null;
    @BindView(R.id.halfDegreePicker) NumberPicker halfDegreePicker = null;
    @BindString(R.string.preference_off_value_text) String offString;
    @BindString(R.string.settings_compass_declination_east) String eastString;
    @BindString(R.string.settings_compass_declination_west) String westString;
    @BindView(R.id.picker_container) ViewGroup container;

    public CompassDeclinationSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public CompassDeclinationSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    @Override
    protected ViewGroup getExpandableView() {
        return container;
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Binding fills eastString and westString, so it has to run before displayedSigns is built
        // from them below.
        ButterKnife.bind(this, this);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                Styleables.PreferenceStyleables.CompassDeclinationPreference, 0, 0);

        // Read whether east/west labels are requested
        useCardinalLabels = false;
        try {
            // Index 0 is the first attribute of the CompassDeclinationPreference styleable array.
            // The value is false when the attribute is absent.
            useCardinalLabels = a.getBoolean(0, false);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading the attribute
            // throws.
            a.recycle();
        }

        // Update labels to match the setting
        if (useCardinalLabels) {
            // Use east and west labels instead of + and -
            displayedSigns = new String[] { eastString, westString };
        } else {
            displayedSigns = signLabels;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Two positions, with no wrapping: 0 is positive (east) and 1 is negative (west).
        signPicker.setMinValue(0);
        signPicker.setMaxValue(1);
        signPicker.setDisplayedValues(displayedSigns);
        signPicker.setWrapSelectorWheel(false);

        degreePicker.setMinValue(0);
        degreePicker.setMaxValue(90);
        degreePicker.setWrapSelectorWheel(false);

        halfDegreePicker.setMinValue(0);
        // Positions 0 and 1 show "0" and "5", read as the tenths digit after the comma. The
        // maximum is set by setDegreeLimit.
        halfDegreePicker.setDisplayedValues(new String[]{Integer.toString(0), Integer.toString(5)});
        // Matches the half step range to the degree currently shown, so 90 keeps it at 0.
        setDegreeLimit(degreePicker.getValue());
        halfDegreePicker.setWrapSelectorWheel(false);

        //        register functions to save the value
        signPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // Example: degree 12, half position 1 and sign 1 give 12 + (1*5)/10 = 12.5, then
                // -12.5 degrees, stored as Math.toRadians(-12.5), about -0.218.
                declinationDegrees = ((double)degreePicker.getValue()) +  (((double)halfDegreePicker.getValue())*5)/10.0;
                if(signPicker.getValue()==1) {
                    declinationDegrees = -1*declinationDegrees;
                }

                // The stored value is the radians string, while the label comes from the degree
                // value just computed.
                updateValue(String.valueOf(Math.toRadians(declinationDegrees)), getCompassDeclinationStr());
            }
        });

        degreePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // Runs before the half picker is read, so moving to 90 lowers its maximum to 0 and
                // NumberPicker clamps a selected 5 back to 0, giving 90.0 rather than 90.5.
                setDegreeLimit(newVal);
                declinationDegrees = ((double)degreePicker.getValue()) +  (((double)halfDegreePicker.getValue())*5)/10.0;
                if(signPicker.getValue()==1) {
                    declinationDegrees = -1*declinationDegrees;
                }
                updateValue(String.valueOf(Math.toRadians(declinationDegrees)), getCompassDeclinationStr());
            }
        });

        halfDegreePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                declinationDegrees = ((double)degreePicker.getValue()) +  (((double)halfDegreePicker.getValue())*5)/10.0;
                if(signPicker.getValue()==1) {
                    declinationDegrees = -1*declinationDegrees;
                }
                updateValue(String.valueOf(Math.toRadians(declinationDegrees)), getCompassDeclinationStr());
            }
        });
    }

    /**
     * Limits the half degree picker: at 90 degrees no extra half degree can be selected.
     *
     * @param degree degree value selected for the degree numberpicker
     */
    final void setDegreeLimit(final int degree) {
        // At 90 degrees only position 0 (",0") remains; below 90 both positions are allowed.
        halfDegreePicker.setMaxValue(degree==90?0:1);
    }

    final String getCompassDeclinationStr(){

        // Works in tenths of a degree snapped by roundToNearestFive. For 12.5 degrees the input is
        // 125; a result of 125 gives halfDegree 5 and degree 12, shown as "12,5°".
        final int tenTimesDegree = NumberFormatter.roundToNearestFive(Math.abs(declinationDegrees) * 10);
        // Any tenths remainder other than 0 is treated as a half degree.
        final int halfDegree = (tenTimesDegree % 10 != 0) ? 5 : 0;
        final int degree = NumberFormatter.round((tenTimesDegree - halfDegree) / 10.0);
        // A value that snaps to zero shows offString instead of a number.
        if (degree != 0 || halfDegree != 0) {
            // Prefix value with a sign if the compass declination goes negative
            final boolean isNegative = declinationDegrees < 0;
            if (useCardinalLabels) {
                // The east or west text, two spaces, then degrees, a comma and the tenths digit.
                // This branch is formatted with the English locale.
                return String.format(Locale.ENGLISH, "%s  %d,%d°", isNegative ? westString : eastString, degree, halfDegree);
            } else {
                // Positive values carry no plus sign. This branch uses the default locale.
                return String.format("%s%d,%d°", isNegative ? "-" : "", degree, halfDegree);
            }
        }
        return offString;
    }





    @Override
    public void setValue(final String value) {

        // The value is a radians string. Double.valueOf throws on text that is not a number.
        declinationDegrees = Math.toDegrees(Double.valueOf(value));
        setValueSilently(value, getCompassDeclinationStr());
        boolean negative = declinationDegrees < 0;
        // Uses the same snapping as getCompassDeclinationStr; subtracting 5 below leaves whole
        // tenths for the degree.
        int tenTimesDegree = NumberFormatter.roundToNearestFive(Math.abs(declinationDegrees) * 10);
        boolean halfOfDegree;
        if (tenTimesDegree % 10 != 0) {
            halfOfDegree = true;
            tenTimesDegree -= 5;
        } else {
            halfOfDegree = false;
        }
        int degree = NumberFormatter.round(tenTimesDegree / 10.0);
        // The sign is set even when the magnitude is out of range.
        signPicker.setValue(negative ? 1 : 0);
        // A degree above 90 resets the magnitude pickers to 0 and ,0. The value and label already
        // stored by setValueSilently keep the converted number.
        if (degree >= 0 && degree <= 90) {
            degreePicker.setValue(degree);
            // The limit is applied before the half value, so input of 90.5 ends with the half
            // picker clamped to 0.
            setDegreeLimit(degree);
            halfDegreePicker.setValue(halfOfDegree ? 1 : 0);
        } else {
            degreePicker.setValue(0);
            setDegreeLimit(0);
            halfDegreePicker.setValue(0);
        }

    }
}
