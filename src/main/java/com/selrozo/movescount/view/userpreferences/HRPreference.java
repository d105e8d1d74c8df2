/*
 * Edits one heart-rate value with a NumberPicker and persists it as an int. The key "MAXHR"
 * selects a 100–240 range; any other key gets 30–100. Every picker change updates the summary,
 * shown in beats per minute, and persists at once.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.PickerPreference;

public class HRPreference extends PickerPreference {

	int heartRate = 0;
	
	public HRPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		if (rootView != null) {
			NumberPicker hr = (NumberPicker) rootView.findViewById(R.id.picker_hr);
			int minHr = getKey().equals("MAXHR") ? 100 : 30;
			int maxHr = getKey().equals("MAXHR") ? 240 : 100;
			hr.setMinValue(minHr);
			hr.setMaxValue(maxHr);
			hr.setWrapSelectorWheel(false);
			// An out-of-range stored value only changes what the picker shows. For example, a
			// stored 0 under MAXHR displays 190, while heartRate and the summary stay 0 until the
			// picker moves.
			if(heartRate >= minHr && heartRate <= maxHr) {
				hr.setValue(heartRate);
			}
			else if(getKey().equals("MAXHR")) {
				hr.setValue(190);
			}
			else {
				hr.setValue(60);
			}
			
			hr.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldValue,
						int newValue) {
					// Persists only when the value actually differs from the held one.
					if(heartRate != newValue) {
						heartRate = newValue;

						updateSummary();
						persistInt(heartRate);
					}
				}
			});
		}
		
		updateSummary();
	}


	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}


	public final void updateSummary() {
		setSummary(heartRate + " " + SelrozoApplication.getResourceString(R.string.unit_symbol_beats_per_minute));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if(restorePersistedValue)
		{
			heartRate = getPersistedInt(0);
		}
		else
		{
			// When no persisted value is restored, the declared default is written to storage
			// immediately.
			heartRate = (Integer)defaultValue;
			persistInt(heartRate);
		}
		updateSummary();
	}
	
	/**
	 * Changes the value and summary but does not persist it.
	 */
	public final void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
		updateSummary();
	}

}
