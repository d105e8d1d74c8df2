/*
 * Lets the user pick a body weight, kept in kilograms in weight and persisted as a rounded string.
 * onBindView shows either the kilogram picker (30 to 200) or the pound picker (66 to 441),
 * depending on the unit setting. It seeds the picker from weight and attaches a listener that
 * converts the pick to kilograms, then updates weight, the summary and the stored value.
 * onSetInitialValue parses the stored or default value. updateSummary renders weight in whichever
 * unit is active.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.NumberFormatter;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.view.PickerPreference;

public class WeightPreference extends PickerPreference {

    /**
     * The 60 kg fallback expressed in pounds, used when the stored weight is out of range.
     */
    private static final int defaultPounds = Math.round(UnitConversion.kilogramsToPounds(60f));
    /**
     * Always in kilograms; pound picks are converted before they are stored here.
     */
    public float weight = 0.0f;
    NumberPicker kilogramPicker = null;
    NumberPicker poundPicker = null;

    public WeightPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        if (this.rootView != null) {
            final View imperialLayout = this.rootView.findViewById(R.id.picker_imperial_container);
            final View metricLayout = this.rootView.findViewById(R.id.picker_metric_container);

            // Both branches test this rounded kilogram value against 30 to 200. For example, 25.4
            // kg rounds to 25 and falls back to the default.
            final int weightInt = Math.round(this.weight);

            if (storage.getUnits().isMetric()) {
                imperialLayout.setVisibility(View.GONE);
                metricLayout.setVisibility(View.VISIBLE);
                this.kilogramPicker = (NumberPicker)metricLayout.findViewById(R.id.picker_kg);
                this.kilogramPicker.setMinValue(30);
                this.kilogramPicker.setMaxValue(200);
                this.kilogramPicker.setWrapSelectorWheel(false);
                // An out-of-range weight shows 60 instead. For example, 250 kg becomes 60.
                if (weightInt < 30 || weightInt > 200) {
                    this.kilogramPicker.setValue(60);
                } else {
                    this.kilogramPicker.setValue(weightInt);
                }
                this.kilogramPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                        final float newWeight;
                        // The units are checked again when a value changes, and the result is
                        // always turned into kilograms.
                        if (storage.getUnits().isMetric()) {
                            newWeight = kilogramPicker.getValue();
                        } else {
                            newWeight = UnitConversion.poundsToKilogragms(poundPicker.getValue());
                        }

                        // Persisting and updating the summary only on a real change avoids
                        // rewriting the same value.
                        if (weight != newWeight) {
                            weight = newWeight;
                            updateSummary();
                            persistString(String.valueOf(NumberFormatter.round(weight, 0)));
                        }
                    }
                });
            } else {
                metricLayout.setVisibility(View.GONE);
                imperialLayout.setVisibility(View.VISIBLE);
                this.poundPicker = (NumberPicker)imperialLayout.findViewById(R.id.picker_pounds);
                final float pounds = UnitConversion.kilogramsToPounds(this.weight);
                // The pound bounds match the kilogram bounds: 30 kg is about 66 lb and 200 kg is
                // about 441 lb.
                this.poundPicker.setMinValue(66);
                this.poundPicker.setMaxValue(441);
                this.poundPicker.setWrapSelectorWheel(false);
                if (weightInt < 30 || weightInt > 200) {
                    this.poundPicker.setValue(WeightPreference.defaultPounds);
                } else {
                    // For example, 70 kg converts to about 154.3 lb and the picker shows 154.
                    this.poundPicker.setValue(Math.round(pounds));
                }
                this.poundPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                        final float newWeight;
                        if (storage.getUnits().isMetric()) {
                            newWeight = kilogramPicker.getValue();
                        } else {
                            // The converted weight can be fractional. For example, 154 lb is about
                            // 69.85 kg, and the pound summary rounds it back to 154.
                            newWeight = UnitConversion.poundsToKilogragms(poundPicker.getValue());
                        }

                        if (weight != newWeight) {
                            weight = newWeight;
                            updateSummary();
                            persistString(String.valueOf(NumberFormatter.round(weight, 0)));
                        }
                    }
                });
            }
        }

        // Runs even when rootView is null, so the summary is always refreshed on bind.
        updateSummary();
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // The default is read as a string because onSetInitialValue casts it to String before
        // parsing.
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        if (restoreValue) {
            this.weight = Float.valueOf(getPersistedString(""));
        } else {
            this.weight = Float.valueOf((String)defaultValue);
            // The default is stored rounded to whole kilograms, in the same form the picker
            // listeners write.
            this.persistString(String.valueOf(NumberFormatter.round(this.weight, 0)));
        }

        updateSummary();
    }

    public final void updateSummary() {
        String titleString = "";
        if (storage.getUnits().isMetric()) {
            // Whole units only. For example, a weight of 69.85 is shown as 70 followed by the
            // kilogram symbol.
            titleString = Math.round(this.weight) + " " + SelrozoApplication.getStringResource(R.string.unit_symbol_kilogram);
        } else {
            titleString = Math.round(UnitConversion.kilogramsToPounds(this.weight)) + " " + SelrozoApplication.getStringResource(R.string.unit_symbol_pound);
        }

        this.setSummary(titleString);
    }
}
