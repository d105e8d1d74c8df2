/*
 * Tracks height in meters and edits it through pickers in the unit system active at bind time.
 * onSetInitialValue parses the stored string into heightMeters. onBindView shows only the matching
 * picker container and seeds it. Each picker listener recomputes meters from the visible pickers
 * and persists only when that differs from the held value. updateInchesRange keeps the inches
 * picker consistent with the chosen feet so imperial input covers the same span as the metric
 * picker.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.NumberFormatter;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.view.PickerPreference;

/**
 * Picker preference for height held in meters; it shows a centimeter picker or feet and inch
 * pickers depending on storage.getUnits().isMetric(), and persists meters as a string rounded to two decimals.
 */
public class HeightPreference extends PickerPreference {

	/**
	 * Listeners compare new values against this field to skip redundant writes.
	 */
	public float heightMeters = 0.0f;
	NumberPicker cmPicker = null;
	NumberPicker feetPicker = null;
	NumberPicker inchesPicker = null;
	/**
	 * Derived from 1.65 m so the imperial fallback matches the metric fallback of 165 cm.
	 */
	private static final int DEFAULT_FEET = UnitConversion.metersToImperialUnit(1.65f).getFeet();
	private static final int DEFAULT_INCHES = UnitConversion.metersToImperialUnit(1.65f).getInches();
	
	public HeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		if (rootView != null) {
			View imperialContainer = rootView.findViewById(R.id.picker_imperial_container);
			View metricContainer = rootView.findViewById(R.id.picker_metric_container);

			// Rounds to whole centimeters; 1.754 m becomes 175.
			int heightCm = Math.round(heightMeters*100.0f);

			if (storage.getUnits().isMetric()) {
				imperialContainer.setVisibility(View.GONE);
				metricContainer.setVisibility(View.VISIBLE);

				cmPicker = (NumberPicker) metricContainer.findViewById(R.id.picker_cm);
				cmPicker.setMinValue(89);
				cmPicker.setMaxValue(241);
				cmPicker.setWrapSelectorWheel(false);
				// An out-of-range height, such as the 0 from an unset value, only shows 165;
				// heightMeters stays unchanged until the user moves the picker.
				if(heightCm >= cmPicker.getMinValue() && heightCm <= cmPicker.getMaxValue()) {
					cmPicker.setValue(heightCm);
				}
				else
				{
					cmPicker.setValue(165);
				}

				cmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldValue,
							int newValue) {
						// The local variable shadows the field; the result is written to the field
						// only if it differs.
						float heightMeters = 0.0f;
						if (storage.getUnits().isMetric()) {
							heightMeters = cmPicker.getValue() / 100.0f;
						} else {
							int feet = feetPicker.getValue();
							float inches = inchesPicker.getValue();
							heightMeters = UnitConversion.inchesToMeters(UnitConversion.feetToInches(feet) + inches);
						}
						if(heightMeters != HeightPreference.this.heightMeters) {
							HeightPreference.this.heightMeters = heightMeters;

							updateSummary();
							// Storage holds meters rounded to two decimals as a string, which
							// onSetInitialValue parses back with Float.valueOf.
							persistString(String.valueOf(NumberFormatter.round(HeightPreference.this.heightMeters, 2)));
						}
					}
				});
			} else {
				metricContainer.setVisibility(View.GONE);
				imperialContainer.setVisibility(View.VISIBLE);

				UnitConversion.ImperialUnit imperialUnit = UnitConversion.metersToImperialUnit(heightMeters);

				feetPicker = (NumberPicker) imperialContainer.findViewById(R.id.picker_feet);
				inchesPicker = (NumberPicker) imperialContainer.findViewById(R.id.picker_inch);
				
				feetPicker.setMinValue(2);
				feetPicker.setMaxValue(7);
				feetPicker.setWrapSelectorWheel(false);
				// The imperial branch reuses the centimeter bounds, so both unit systems fall back
				// to the default for the same stored heights.
				if(heightCm >= 89 && heightCm <= 241) {
					feetPicker.setValue(imperialUnit.getFeet());
					// The inches range is set before the inches value so the value lands inside
					// the bounds valid for that feet count.
					updateInchesRange(imperialUnit.getFeet());
					inchesPicker.setValue(imperialUnit.getInches());
				}
				else
				{
					feetPicker.setValue(DEFAULT_FEET);
					updateInchesRange(DEFAULT_FEET);
					inchesPicker.setValue(DEFAULT_INCHES);
				}

				feetPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldValue,
							int newValue) {
						// Adjusting the inches bounds first means the value read below already
						// reflects any clamping, e.g. choosing 2 feet forces inches to 11.
						updateInchesRange(newValue);
						float heightMeters = 0.0f;
						if (storage.getUnits().isMetric()) {
							heightMeters = cmPicker.getValue() / 100.0f;
						} else {
							int feet = feetPicker.getValue();
							float inches = inchesPicker.getValue();
							heightMeters = UnitConversion.inchesToMeters(UnitConversion.feetToInches(feet) + inches);
						}
						if(heightMeters != HeightPreference.this.heightMeters) {
							HeightPreference.this.heightMeters = heightMeters;

							updateSummary();
							persistString(String.valueOf(NumberFormatter.round(HeightPreference.this.heightMeters, 2)));
						}
					}
				});
				inchesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldValue,
							int newValue) {
						float heightMeters = 0.0f;
						if (storage.getUnits().isMetric()) {
							heightMeters = cmPicker.getValue() / 100.0f;
						} else {
							int feet = feetPicker.getValue();
							float inches = inchesPicker.getValue();
							heightMeters = UnitConversion.inchesToMeters(UnitConversion.feetToInches(feet) + inches);
						}
						if(heightMeters != HeightPreference.this.heightMeters) {
							HeightPreference.this.heightMeters = heightMeters;

							updateSummary();
							persistString(String.valueOf(NumberFormatter.round(HeightPreference.this.heightMeters, 2)));
						}
					}
				});
			}
		}
		
		updateSummary();
	}


	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is a string that is parsed to a Float.
		return Float.valueOf(a.getString(index));
	}


	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if(restorePersistedValue)
		{
			heightMeters = Float.valueOf(getPersistedString(""));
		}
		else
		{
			heightMeters = (Float)defaultValue;
			persistString(String.valueOf(NumberFormatter.round(heightMeters, 2)));
		}
		updateSummary();
	}

	public final void updateSummary() {
		setSummary(formatHeight());
	}

	private String formatHeight() {
		String heightStr = "";
		try {
			// Any exception while formatting is logged, and the summary falls back to an empty
			// string.
			heightStr = storage.getUnits().isMetric()
					? UnitConversion.getMetricDistanceFromMetersAsString(heightMeters, 4)
					: UnitConversion.getImperialDistanceFromFeetAsString(
							UnitConversion.metersToFeet(heightMeters),
							96);
		} catch(Exception e) {
			Log.println(Log.ERROR, "HeightPreference", e.getLocalizedMessage());
		}
		return heightStr;
	}

	private void updateInchesRange(int newFeet) {
		// At 2 feet only 11 inches is allowed: 2'11" is 35 in, about 88.9 cm, which rounds to the
		// metric minimum of 89; the top, 7'11", is about 241.3 cm, matching the maximum of 241.
		if(newFeet == 2) {
			inchesPicker.setMinValue(11);
			inchesPicker.setMaxValue(11);
		}
		else {
			inchesPicker.setMinValue(0);
			inchesPicker.setMaxValue(11);
		}
		inchesPicker.setWrapSelectorWheel(false);
		// The current value is saved, then the picker is stepped to its minimum and maximum before
		// it is restored, which makes the picker redraw with the new range.
		int current = inchesPicker.getValue();
		//refresh picker view
		inchesPicker.setValue(inchesPicker.getMinValue());
		inchesPicker.setValue(inchesPicker.getMaxValue());
		inchesPicker.setValue(current);
	}
}
