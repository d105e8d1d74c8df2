/*
 * Edits four ascending heart-rate zone limits with four NumberPickers. These are written to
 * preference keys HRZONE1 through HRZONE4 instead of the preference's own key. A change on any
 * picker is clamped against the others, and the summary is updated and all four limits are saved
 * right away. onSetInitialValue loads the limits from storage or fills all four with the single
 * default.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.PickerPreference;

public class HRZonesPreference extends PickerPreference {

	/**
	 * Picker i, zoneLimits[i] and key HRZONE(i+1) refer to the same zone.
	 */
	final NumberPicker[] pickers = new NumberPicker[4];
	public final int[] zoneLimits = {60,70,80,90};
	
	public HRZonesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		if (rootView != null) {
			pickers[0] = findPicker(R.id.hrZone1_Picker, zoneLimits[0]);
			pickers[1] = findPicker(R.id.hrZone2_Picker, zoneLimits[1]);
			pickers[2] = findPicker(R.id.hrZone3_Picker, zoneLimits[2]);
			pickers[3] = findPicker(R.id.hrZone4_Picker, zoneLimits[3]);
			
			for (NumberPicker picker : pickers) {
				picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int arg1,
							int arg2) {
						int changedIndex = 0;
						// Finds which zone changed by comparing picker identity.
						for (changedIndex=0; changedIndex<pickers.length; changedIndex++) {
							if (pickers[changedIndex] == picker) {
								break;
							}
						}
						
						if(changedIndex < pickers.length)
						{
							zoneLimits[changedIndex] = arg2;
							
							// Keep the zone limits in ascending order
							for(int i=0; i<pickers.length; i++) {
								// Example: from 60,70,80,90, setting zone 2 to 85 raises zone 3 to
								// 85 and leaves zone 4 at 90, giving 60,85,85,90; lowering zone 3
								// to 50 instead pulls zones 1 and 2 down to 50.
								if(i < changedIndex && zoneLimits[i] > zoneLimits[changedIndex]) {
									zoneLimits[i] = zoneLimits[changedIndex];
									pickers[i].setValue(zoneLimits[i]);
								}
								else if(i > changedIndex && zoneLimits[i] < zoneLimits[changedIndex]) {
									zoneLimits[i] = zoneLimits[changedIndex];
									pickers[i].setValue(zoneLimits[i]);
								}
							}
							
							updateSummary();
							saveZones();
						}
					}
				});
			}
		}
		
		updateSummary();
	}

	public final void updateSummary() {
		setSummary(zoneLimits[0] + " - " + zoneLimits[1] + " - " + zoneLimits[2] + " - " + zoneLimits[3]);
	}

	private NumberPicker findPicker(int pickerResId, int value) {
		NumberPicker picker = (NumberPicker) rootView.findViewById(pickerResId);
		// Every zone picker spans 0–100.
		picker.setMinValue(0);
		picker.setMaxValue(100);
		picker.setValue(value);
		picker.setWrapSelectorWheel(false);
		return picker;
	}

	final void saveZones() {
		// Each limit uses its own editor and asynchronous apply.
		storage.preferences.edit().putInt("HRZONE1", zoneLimits[0]).apply();
		storage.preferences.edit().putInt("HRZONE2", zoneLimits[1]).apply();
		storage.preferences.edit().putInt("HRZONE3", zoneLimits[2]).apply();
		storage.preferences.edit().putInt("HRZONE4", zoneLimits[3]).apply();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if(restorePersistedValue)
		{
			zoneLimits[0] = storage.getHrZone1();
			zoneLimits[1] = storage.getHrZone2();
			zoneLimits[2] = storage.getHrZone3();
			zoneLimits[3] = storage.getHrZone4();
		}
		else
		{
			// The single default fills all four zones, which keeps them trivially in order.
			zoneLimits[0] = zoneLimits[1] = zoneLimits[2] = zoneLimits[3] = (Integer)defaultValue;
			saveZones();
		}
		updateSummary();
	}
}
