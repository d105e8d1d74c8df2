/*
 * Lets the user pick a compass declination with three pickers: sign or east/west, whole degrees
 * from 0 to 90, and a half-degree step. It shows the result as a summary such as "-12,5°". The
 * value is held in degrees in declination but is read and persisted in radians. onBindView splits
 * declination into picker positions. The sign, degree and half-degree listeners rebuild it from
 * all three pickers and share the timer field, so a change on any picker restarts a single
 * DeclinationPersistTask delay.
 */
package com.selrozo.movescount.view.watchsettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.ViewStyleables;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.NumberFormatter;
import com.selrozo.movescount.view.PickerPreference;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Timer;

/**
 * Preference for setting compass declination.
 *
 */
public class CompassDecliationPreference
     extends PickerPreference {

    /**
     * Picker position 0 is positive and position 1 is negative, and directions uses the same
     * order.
     */
    private static final String[] SIGNS = {"+", "-"};

    Timer timer = null;

    /**
     * Declination in degrees, negative when the sign picker is at its second position.
     */
    double declination = 0.0f;
    /**
     * These pickers are set in onBindView, and the change listeners and configureHalfDegreePicker
     * read them, so binding must come first.
     */
    NumberPicker signPicker = null;
    NumberPicker degreePicker = null;
    NumberPicker halfDegreePicker = null;

    /**
     * Read from the first attribute of the styleable; when true, the sign picker shows east and
     * west instead of + and -.
     */
    private boolean cardinalLabels;
    private final String[] directions;

    public CompassDecliationPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                ViewStyleables.DrawerStyleables.CompassDeclinationPreference, 0, 0);

        cardinalLabels = false;
        try {
            cardinalLabels = a.getBoolean(0, false);
        } finally {
            // The TypedArray is recycled even if getBoolean throws.
            a.recycle();
        }

        if (cardinalLabels) {
            directions = new String[]{
                    context.getString(R.string.settings_compass_declination_east),
                    context.getString(R.string.settings_compass_declination_west)
            };
        } else {
            directions = SIGNS;
        }
    }

    /**
     * Sets the declination from its string form, given in radians.
     *
     * @param declination to set
     */
    public final void setDeclination(final String declination) {
        // Input is in radians, so "0.1" becomes about 5.73 degrees.
        this.declination = Math.toDegrees(Double.valueOf(declination));
        updateSummary();
    }

    final void updateSummary() {
        setSummary(formatDeclination());
    }

    /**
     * Builds the summary from declination in tenths of a degree. For -12.3, d is 123; if rounding
     * gives 125, the 5 marks a half degree, val becomes 120 and degrees becomes 12, giving
     * "-12,5°".
     */
    private String formatDeclination() {
        int degrees;
        int halfDegrees;
        String trailing = "";

        try {
            boolean negative = declination < 0;
            double d = Math.abs(declination) * 10;
            trailing = "";
            int val = NumberFormatter.roundToNearestFive(d);

            if (val % 10 == 0) {
                halfDegrees = 0;
            } else {
                halfDegrees = 5;
                val -= halfDegrees;
            }

            degrees = NumberFormatter.round((double) val / 10);

            // A declination that rounds to zero shows the off text with no sign.
            if (degrees == 0 && halfDegrees == 0) {
                trailing = SelrozoApplication.getResourceString(R.string.preference_off_value_text);
            } else {
                // With east/west labels, -3.5 shows the second label, two spaces and "3,5°".
                if (cardinalLabels) {
                    // The direction is taken from the sign of declination.
                    trailing = String.format(Locale.ENGLISH, "%s  %d,%d°", directions[negative ? 1 : 0], degrees, halfDegrees);
                } else {
                    if (negative) {
                        trailing = String.format("%s%d,%d°", SIGNS[1], degrees, halfDegrees);
                    } else {
                        trailing = String.format("%d,%d°", degrees, halfDegrees);
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the error is logged and trailing is returned as it stood.
            Log.println(Log.ERROR, "CompassDeclinationPref", e.getLocalizedMessage());
        }

        return trailing;
    }

    /**
     * At 90 degrees the half-degree picker allows only position 0, so the largest value is 90.0.
     * Setting min, then max, then the saved value leaves the picker at its old position clamped to
     * the new range by NumberPicker, so a half step of 1 becomes 0 at 90.
     */
    void configureHalfDegreePicker(int degrees) {
        if (degrees == 90) {
            halfDegreePicker.setMinValue(0);
            halfDegreePicker.setMaxValue(0);
        } else {
            halfDegreePicker.setMinValue(0);
            halfDegreePicker.setMaxValue(1);
        }

        halfDegreePicker.setWrapSelectorWheel(false);

        int value = halfDegreePicker.getValue();
        halfDegreePicker.setValue(halfDegreePicker.getMinValue());
        halfDegreePicker.setValue(halfDegreePicker.getMaxValue());
        halfDegreePicker.setValue(value);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        if (rootView != null) {

            signPicker = (NumberPicker) rootView.findViewById(R.id.signPicker);
            degreePicker = (NumberPicker) rootView.findViewById(R.id.degreePicker);
            halfDegreePicker = (NumberPicker) rootView.findViewById(R.id.halfDegreePicker);

            // Clear the input filters of the pickers' text fields
            try {
                // Reads NumberPicker's private mInputText field by reflection; if the field is
                // absent or cannot be accessed, the stack trace is printed and the pickers keep
                // their filters.
                Field f = NumberPicker.class.getDeclaredField("mInputText");
                f.setAccessible(true);
                EditText inputText = (EditText) f.get(signPicker);
                EditText inputText1 = (EditText) f.get(degreePicker);
                EditText inputText2 = (EditText) f.get(halfDegreePicker);
                inputText.setFilters(new InputFilter[0]);
                inputText1.setFilters(new InputFilter[0]);
                inputText2.setFilters(new InputFilter[0]);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


            boolean negative = declination < 0;
            double d = Math.abs(declination) * 10;
            boolean halfDegrees;
            // Same split as formatDeclination: a rounded value with a 5 in the tenths sets the
            // half-degree flag and is removed before dividing by 10.
            int val = NumberFormatter.roundToNearestFive(d);

            if (val % 10 == 0) {
                halfDegrees = false;
            } else {
                halfDegrees = true;
                val -= 5;

            }

            int degrees = NumberFormatter.round((double) val / 10);

            signPicker.setMinValue(0);
            signPicker.setMaxValue(1);
            signPicker.setDisplayedValues(directions);
            signPicker.setWrapSelectorWheel(false);

            signPicker.setValue(negative ? 1 : 0);

            degreePicker.setMinValue(0);
            degreePicker.setMaxValue(90);
            degreePicker.setWrapSelectorWheel(false);

            // Degrees above 90 reset the degree and half-degree pickers to zero, while declination
            // itself is kept until a picker changes.
            if (degrees >= 0 && degrees <= 90) {
                degreePicker.setValue(degrees);
                // configureHalfDegreePicker runs before the half-degree value is set so its range
                // is ready, and at 90 a value of 1 is clamped to 0.
                configureHalfDegreePicker(degrees);
                halfDegreePicker.setValue(halfDegrees ? 1 : 0);
            } else {
                degreePicker.setValue(0);
                configureHalfDegreePicker(0);
                halfDegreePicker.setValue(0);
            }

            // DegreeFormatter shows position 1 as "5" and position 0 as "0", the tenths digit.
            halfDegreePicker.setFormatter(new DegreeFormatter(this));

            // Each listener rebuilds declination from all three pickers, so the three share one
            // formula.
            signPicker.setOnValueChangedListener(new SignChangeListener(this));
            degreePicker.setOnValueChangedListener(new DegreeChangeListener(this));
            halfDegreePicker.setOnValueChangedListener(new HalfDegreeChangeListener(this));
        }

        updateSummary();
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }

    /** Open to this package's persist tasks, which run on a timer. */
    @Override
    protected boolean persistString(final String value) {
        return super.persistString(value);
    }

    @Override
    protected boolean callChangeListener(final Object newValue) {
        // Overridden in this package so DeclinationPersistTask can notify change listeners.
        return super.callChangeListener(newValue);
    }
}
