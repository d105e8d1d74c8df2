/*
 * Shows an expandable row for an automatic lap distance. The user picks one of 161 steps of 100 m
 * (0 to 16000 m) on a NumberPicker, and the distance is stored as a string of metres, where 0
 * means off. lapDistance and lapEnabled hold the state. onSetInitialValue reads them from the
 * "AUTO_LAP" shared preference, onBindView rebuilds the parallel labels and distances lists and
 * positions the wheel, and commitSelection writes the wheel value back and refreshes the summary.
 * Commits are held back while the wheel scrolls and made once it stops.
 */
package com.selrozo.movescount.view.sportmodesettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.animation.CollapseAnimation;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.SelrozoTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AutoLapPreference extends Preference
{

	private boolean            expanded         = false;
	private View               rootView         = null;
	private View pickerContainer = null;
	private SelrozoTextView summaryText = null;
	private CharSequence       summary;
	private final ArrayList<Integer> distances                 = new ArrayList<Integer>();
	final ArrayList<String> labels                 = new ArrayList<String>();
	/**
	 * True exactly when lapDistance is above 0 after a restore or commit.
	 */
	public Boolean             lapEnabled       = false;

	public Integer             lapDistance      = 0;
	private NumberPicker picker = null;
	/**
	 * The last scroll state the wheel reported. It stays null until the first scroll event and
	 * gates commits in the value-change listener.
	 */
	Integer scrollState = null;

	public AutoLapPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Needs picker from onBindView. notifyChanged asks the preference framework to refresh this
	 * row.
	 */
	protected final void commitSelection()
	{
		lapDistance = distances.get(picker.getValue());
		lapEnabled = lapDistance > 0;
		persistString(String.valueOf(lapDistance));
		notifyChanged();
		updateSummary();
	}

	public final void toggleExpanded()
	{
		expanded = !expanded;
		CollapseAnimation collapseAnimation = new CollapseAnimation(pickerContainer, 135);
		pickerContainer.startAnimation(collapseAnimation);
	}

	@Override
	protected void onBindView(View view) 
	{
		super.onBindView(view);
		rootView = view;
		pickerContainer = view.findViewById(R.id.picker_container);
		if (!expanded)
		{
			// collapsed: move the picker out of sight below the header
			final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pickerContainer.getLayoutParams();		
			layoutParams.bottomMargin = -layoutParams.height;
			pickerContainer.requestLayout();
		}

		summaryText = (SelrozoTextView) view.findViewById(R.id.summary_text);

		pickerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) 
			{
				toggleExpanded();
			}
		});

		view.findViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v)
			{
				toggleExpanded();
			}
		});

		if (rootView != null)
		{

			picker = (NumberPicker)rootView.findViewById(R.id.picker_container).findViewById(R.id.entryPicker);

			// disable EditText
			NumberPicker p = picker;
			int count = p.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = p.getChildAt(i);
				if (child instanceof EditText){
					((EditText) child).setFocusable(false);
					break;
				}
			}

			labels.clear();
			distances.clear();
			// The loop is inclusive, giving 161 entries. For example, i = 25 gives 2500, labelled
			// as 2.50 km.
			for (int i = 0; i <= 160; i++)
			{
				int value = i * 100;
				labels.add(formatLapDistance(value > 0, value));
				distances.add(value);
			}

			picker.setMinValue(0);
			picker.setMaxValue(labels.size() - 1);
			picker.setValue(0);
			picker.setWrapSelectorWheel(false);
			EditText input = findEditText(picker);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			picker.setFormatter(new NumberPicker.Formatter() {
				@Override
				public final String format(int value) {
					return labels.get(value);
				}
			});

			picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
				@Override
				public final void onScrollStateChange(NumberPicker picker, int state) {
					scrollState = state;
					// The wheel has come to rest, so the value it landed on is committed.
					if (state == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
						commitSelection();
					}
				}
			});

			// commit only when the wheel is not scrolling
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Taps and steps with no scroll in progress commit immediately. Changes during
					// a drag or fling wait for the idle callback above.
					if (scrollState == null || scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
						commitSelection();
					}
				}
			});
			updateSummary();
			Integer selectedDistance = 0;
			if (lapDistance > 0) 
			{
				// Gives -1 for a distance that is not a multiple of 100 or is above 16000.
				selectedDistance = distances.indexOf(lapDistance);
			}

			picker.setValue(selectedDistance);
			updateSummary();

			// remove the input filters of the picker's internal text field
			try {
				Field f = NumberPicker.class.getDeclaredField("mInputText");
				f.setAccessible(true);
				EditText inputText = (EditText)f.get(picker);
				inputText.setFilters(new InputFilter[0]);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		updateSummary();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) 
		{
			// Reads the fixed key directly with a default of "0". A non-numeric string is
			// swallowed and leaves the lap at 0 and off. When nothing is restored, the field
			// defaults stay.
			String lapString = getSharedPreferences().getString("AUTO_LAP", "0");
			lapDistance = 0;
			lapEnabled = false;
			try 
			{
				lapDistance = Integer.valueOf(lapString);
				lapEnabled = lapDistance > 0;
			}
			catch (NumberFormatException ex)
			{
				;
			}
			updateSummary();
		}
	}

	@Override
	public CharSequence getSummary() {
		return summary;
	}

	public final void updateSummary() {
		setSummary(formatLapDistance(this.lapEnabled, this.lapDistance));
	}

	@Override
	public void setSummary(CharSequence s) {
		if (s != null)
		{
			summary = s;
			if (summaryText != null)
				summaryText.setText(s);
		}
	}

	private EditText findEditText(ViewGroup vg) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) { 
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				EditText nested = findEditText((ViewGroup)child);
				if (nested != null)
					return nested;
			}
			else {             
				if (child instanceof EditText)                 
					return (EditText)child;         
			}     
		}
		return null;
	}
	
    /**
     * Returns the off text unless enabled. Below 1000 it shows whole metres, for example 500
     * becomes "500" plus the meter symbol. From 1000 up it shows two-decimal kilometres, for
     * example 1500 becomes "1.50" plus the kilometer symbol, with the default locale's decimal
     * separator.
     */
    private static String formatLapDistance(Boolean enabled, Integer lapDistance) {
        String summary = SelrozoApplication.getStringRes(R.string.preference_off_value_text);
        if (enabled){
            try {
                if (lapDistance < 1000) {
                    summary = String.format("%1$d %2$s", lapDistance, SelrozoApplication.getStringRes(R.string.unit_symbol_meter));
                } else {
                    summary = String.format("%1$.2f %2$s", (float) lapDistance / 1000.0F, SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer));
                }
            } catch (NumberFormatException ex) {
                ;
            }
        }
        return summary;
    }
}
