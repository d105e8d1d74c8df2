/*
 * Edits a height stored in meters as a Double, using either a centimeter picker or feet and inch
 * pickers. setUnitType shows one group and hides the other. HeightValue keeps centimeters, feet
 * and inches together: setCentimeters derives feet and inches, and setInches recomputes
 * centimeters from feet plus inches. Each picker listener updates HeightValue, calls
 * updateInchRange, turns centimeters into meters rounded to two places and passes them to
 * updateValue with a unit-specific label. updateInchRange and formatHeight read unitSystem, so
 * setUnitType has to run before values change.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.preferences.UnitSystem;
import com.selrozo.movescount.util.NumberFormatter;
import com.selrozo.movescount.util.UnitConversion;

public class HeightSetting extends ExpandableSetting<Double> {

    @BindView(R.id.container) ViewGroup container;
    @BindView(R.id.picker_feet) NumberPicker feetPicker;
    @BindView(R.id.picker_inch) NumberPicker inchPicker;
    @BindView(R.id.picker_cm) NumberPicker cmPicker;

    @BindView(R.id.picker_metric_container) ViewGroup metricContainer;
    @BindView(R.id.picker_imperial_container) ViewGroup imperialContainer;

    private UnitSystem unitSystem;
    /**
     * Working copy behind the pickers; setValue replaces it.
     */
    private HeightValue heightValue;

    private static final String TAG = HeightSetting.class.getSimpleName();

    public HeightSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupPickers();
    }

    public HeightSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupPickers();
    }

    private void setupPickers() {
        ButterKnife.bind(this, this);

        // Placeholder zero height until setValue supplies a real one.
        heightValue = new HeightValue(0);

        feetPicker.setWrapSelectorWheel(false);
        inchPicker.setWrapSelectorWheel(false);
        cmPicker.setWrapSelectorWheel(false);

        feetPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                if (newVal != oldVal) {
                    heightValue.feet = newVal;
                    // If inchesToMeters uses 0.0254 m per inch, 5 ft with 10 in (70 in) gives
                    // 1.778 m, rounded to 178 cm.
                    heightValue.centimeters = NumberFormatter.round(UnitConversion.inchesToMeters(heightValue.inches + UnitConversion.feetToInches(newVal)) * 100);
                    // Needed after a feet change: at 2 ft the inch minimum becomes 11, so going
                    // from 3 ft 4 in to 2 ft clamps inches to 11 and gives 2 ft 11 in.
                    updateInchRange();
                    // Centimeters to meters with two decimals, for example 178 becomes 1.78.
                    double height = NumberFormatter.round(heightValue.centimeters / 100., 2);
                    updateValue(height, formatHeight(height));
                }
            }
        });

        inchPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                if (newVal != oldVal) {
                    heightValue.setInches(newVal);
                    updateInchRange();
                    double height = NumberFormatter.round(heightValue.centimeters / 100., 2);
                    updateValue(height, formatHeight(height));
                }
            }
        });

        cmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                if (newVal != oldVal) {
                    // Also rederives feet and inches in HeightValue; the feet and inch pickers
                    // themselves are left unchanged here.
                    heightValue.setCentimeters(newVal);
                    updateInchRange();
                    double height = NumberFormatter.round(heightValue.centimeters / 100., 2);
                    updateValue(height, formatHeight(height));
                }
            }
        });

        // Feet 2 to 7, with inches limited to 11 to 11 at 2 ft, span 2 ft 11 in to 7 ft 11 in (35
        // to 95 in). The 89 to 241 cm range covers about the same span.
        feetPicker.setMinValue(2);
        feetPicker.setMaxValue(7);

        inchPicker.setMinValue(0);
        inchPicker.setMaxValue(11);

        cmPicker.setMinValue(89);
        cmPicker.setMaxValue(241);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.setting_height;
    }

    @Override
    protected ViewGroup getExpandableView() {
        return container;
    }

    public void setUnitType(UnitSystem unitSystem) {
        this.unitSystem = unitSystem;
        imperialContainer.setVisibility(unitSystem.isMetric() ? View.GONE : View.VISIBLE);
        metricContainer.setVisibility(unitSystem.isMetric() ? View.VISIBLE : View.GONE);
        // Reapplies the current value so pickers and label follow the new units. A null value is
        // ignored by setValue.
        setValue(getValue());
    }

    private void updateInchRange() {
        if (!unitSystem.isMetric()) {
            // Only at 2 ft is the minimum 11. Raising the minimum makes NumberPicker clamp a lower
            // value up to it.
            inchPicker.setMinValue(heightValue.feet == 2 ? 11 : 0);
            // Reads the possibly clamped picker value back and recomputes centimeters from it.
            heightValue.setInches(inchPicker.getValue());
        }
    }

    private String formatHeight(double height) {
        String formattedHeight;
        try {
            formattedHeight = unitSystem.isMetric()
                    ? UnitConversion.getMetricDistanceFromMetersAsString((float) height, 4)
                    : UnitConversion.getImperialDistanceFromFeetAsString(UnitConversion.metersToFeet((float) height), 96);
        } catch (Exception ex) {
            // Any conversion error gives an empty label instead of throwing.
            formattedHeight = "";
        }
        return formattedHeight;
    }

    @Override
    public void setValue(final Double value) {

        if(value != null) {

            // Meters are rounded to whole centimeters, then split into feet and inches.
            heightValue = new HeightValue(value);
            feetPicker.setValue(heightValue.feet);
            inchPicker.setValue(heightValue.inches);
            cmPicker.setValue(heightValue.centimeters);
            // In imperial mode this may clamp inches and change heightValue, but the stored value
            // below stays as passed in.
            updateInchRange();
            setValueSilently(value, formatHeight(value));
        }
    }

    private final class HeightValue {

        int centimeters;
        int feet;
        int inches;

        HeightValue(double height) {
            // Example: 1.78 m becomes 178 cm.
            setCentimeters(NumberFormatter.round(height * 100));
        }

        final void setCentimeters(final int centimeters) {
            this.centimeters = centimeters;
            // Feet and inches come from the centimeter value converted back to meters.
            final UnitConversion.ImperialUnit imperialUnit = UnitConversion.metersToImperialUnit(centimeters / 100f);
            feet = imperialUnit.getFeet();
            inches = imperialUnit.getInches();
        }

        final void setInches(final int inches) {
            this.inches = inches;
            // Centimeters are rebuilt from the current feet plus the new inches, so feet must
            // already be up to date.
            centimeters = NumberFormatter.round(UnitConversion.inchesToMeters(inches + UnitConversion.feetToInches(feet)) * 100);
        }
    }
}
