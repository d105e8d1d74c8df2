/*
 * Shows a list preference as a NumberPicker in a collapsible container. Picker index i stands for
 * entries[i] and entryValues[i]. onBindView copies the entries, wires the listeners and syncs the
 * picker. After that, every picker change runs updateFromPicker, which clamps the index, updates
 * the summary and persists the value string. toggleExpanded needs a prior bind.
 */
package com.selrozo.movescount.view.sportmodesettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.animation.CollapseAnimation;
import com.selrozo.movescount.view.SelrozoTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SpinningListPreference extends ListPreference {

    /**
     * Index into entries and entryValues last taken from the picker.
     */
    private Integer selectedIndex = 0;
	private boolean expanded = false;
    /**
     * Current value; compared with entryValues only through String.valueOf.
     */
    Object selectedValue;
    /**
     * Parallel to entryValues; both are filled in onBindView.
     */
    ArrayList<String> entries;
    ArrayList<String> entryValues;
    private CharSequence summary;
	
	private View rootView = null;
	private View pickerContainer = null;
	private SelrozoTextView summaryText = null;
	NumberPicker valuePicker = null;

	public SpinningListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getValue() {
		// Returns the text "null" while no value has been set.
		return String.valueOf(selectedValue);
	}

	protected final void updateFromPicker() {
        if (valuePicker != null) {
            // Clamps the index into the list, so with 3 entries a picker value of 5 becomes min(5,
            // 2) = 2.
            this.selectedIndex = Math.max(0, Math.min(valuePicker.getValue(), entries.size() - 1));
            this.summary = entries.get(this.selectedIndex);
            this.selectedValue = entryValues.get(this.selectedIndex);
            setSummary(summary);
            persistString(String.valueOf(this.selectedValue));
		}
	}

	final void setPickerValue(NumberPicker numberPicker, int setVal) {
        numberPicker.setValue(setVal);
        updateSummary();
        // Clears the filters on the picker's private text field so it will accept the formatted
        // labels. If reflection fails, the stack trace is printed and the picker keeps its
        // filters.
        try {
            // Remove the input filters of the picker's internal text field
			Field mInputText = NumberPicker.class.getDeclaredField("mInputText");
            mInputText.setAccessible(true);
            EditText textInput = (EditText) mInputText.get(numberPicker);
            textInput.setFilters(new InputFilter[]{});
        } catch (NoSuchFieldException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        }
	}

	public final void toggleExpanded() {
		expanded = !expanded;
		// Throws NullPointerException before the first onBindView, because pickerContainer is
		// still null.
		CollapseAnimation collapse = new CollapseAnimation(pickerContainer, 20);
		pickerContainer.startAnimation(collapse);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		rootView = view;

		pickerContainer = view.findViewById(R.id.picker_container);
		if (!expanded) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pickerContainer.getLayoutParams();
            // A negative bottom margin equal to the container's height makes a collapsed
            // preference start hidden on each rebind.
            lp.bottomMargin = -lp.height;
            pickerContainer.requestLayout();
        }
		summaryText =  (SelrozoTextView) view.findViewById(R.id.summary_text);
		pickerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleExpanded();
			}
		});
		view.findViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleExpanded();
			}
		});
		if (getEntries() != null) {
			if (rootView != null) {
				valuePicker = (NumberPicker) rootView.findViewById(R.id.picker_container).findViewById(R.id.valuePicker);
				NumberPicker mSeekBarValue = valuePicker;
				int count = mSeekBarValue.getChildCount();
                // Only the first direct EditText child is made non-focusable.
                for (int i = 0; i < count; i++) {
					View child = mSeekBarValue.getChildAt(i);
					if (child instanceof EditText) {
						((EditText) child).setFocusable(false);
						break;
                    }
				}
				CharSequence[] entriesList = getEntries();
				CharSequence[] entryValuesList = getEntryValues();

				if (entriesList != null && entryValuesList != null && entriesList.length != 0 && entryValuesList.length != 0) {
					this.entries = new ArrayList<>();

					for (CharSequence label : entriesList) {
						this.entries.add(label.toString());
					}

					entryValues = new ArrayList<>();

					// Indexes entryValuesList by entriesList's length, so entryValues must have at
					// least as many items as entries.
					for (int i = 0; i < entriesList.length; i++) {
                        this.entryValues.add(entryValuesList[i].toString());
					}

					setEntries(entries.toArray(new CharSequence[entries.size()]));
					setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

					setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							// Works from the stored selectedValue rather than newValue. A value
							// missing from entryValues gives indexOf -1 and makes get throw.
							SpinningListPreference.this.selectedValue = SpinningListPreference.this.entryValues.get(SpinningListPreference.this.entryValues.indexOf(String.valueOf(SpinningListPreference.this.selectedValue)));
							SpinningListPreference.this.setPickerValue(SpinningListPreference.this.valuePicker, SpinningListPreference.this.entryValues.indexOf(String.valueOf(SpinningListPreference.this.selectedValue)));

							return true;
						}
					});

					// Initialize picker
					this.valuePicker.setMinValue(0);
					// Picker range 0 to n-1 matches the list indexes.
					this.valuePicker.setMaxValue(entriesList.length - 1);
					// Shows the stored value; updateSummary runs inside setPickerValue.
					setPickerValue(valuePicker, entryValues.indexOf(String.valueOf(selectedValue)));
                    selectedIndex = valuePicker.getValue();
					valuePicker.setWrapSelectorWheel(false);
					// findEditText returns null when the picker has no EditText, and the next line
					// would then throw.
					EditText input = findEditText(valuePicker);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);

					valuePicker.setFormatter(new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            // Turns each picker index into its entry label, clamped like
                            // updateFromPicker.
                            return entries.get(Math.max(0, Math.min(value, entries.size() - 1)));
                        }
					});
					valuePicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
						@Override
						public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
							if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
								// Also syncs when scrolling stops, so one change can persist the
								// same value twice.
								updateFromPicker();
							}
						}
					});
					valuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
							updateFromPicker();
						}
					});
                    // Syncs once at bind, which persists the picker's current value immediately.
                    updateFromPicker();
				}
			}
			updateSummary();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray array, int index) {
		return array.getString(index);
	}

	/**
	 * Left empty, so the initial value is neither restored nor defaulted here; selectedValue only
	 * changes through setSelectedValue, the change listener or updateFromPicker.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

	}

	@Override
	public CharSequence getSummary() {
		return summary;
	}

	private void updateSummary() {
		// Does nothing when selectedValue is not among entryValues.
		Integer index = entryValues.indexOf(String.valueOf(selectedValue));
		if (index >= 0) {
            this.summary = entries.get(index);
            setSummary(summary);
		}
	}

	@Override
	public void setSummary(CharSequence summary) {
		// Null summaries are ignored, so an earlier summary stays shown. The text view is only
		// updated once it has been bound.
		if (summary != null) {
			this.summary = summary.toString();
			if (summaryText != null) {
				summaryText.setText(this.summary);
			}
		}
	}

    /**
     * Depth-first search that returns the first EditText found in nested groups, or null if there
     * is none.
     */
    private EditText findEditText(ViewGroup v) {
		int count = v.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = v.getChildAt(i);

			if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
			} else if (child instanceof EditText) {
				return (EditText) child;
			}
		}

		return null;
	}

	public final void setSelectedValue(Object currentIndex) {
		this.selectedValue = currentIndex;
        // Stores the argument as the value itself, not as an index. ListPreference.setValue then
        // persists its string form.
        setValue(String.valueOf(this.selectedValue));
	}

}
