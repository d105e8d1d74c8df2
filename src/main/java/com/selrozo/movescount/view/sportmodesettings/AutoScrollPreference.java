/*
 * Shows an expandable row for an auto-scroll interval of 0 to 60 seconds chosen on a NumberPicker,
 * where 0 shows as off. The seconds are stored as a string. onSetInitialValue loads scrollSeconds
 * from the "AUTO_SCROLL" shared preference. onBindView fills parallel entries and values lists
 * where the index equals the seconds, then sets the wheel to the stored value. commitSelection
 * writes the wheel value back on every change and again when scrolling stops.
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

public class AutoScrollPreference extends Preference
{

	private boolean            expanded         = false;
	private View               rootView         = null;
	private View pickerContainer = null;
	private SelrozoTextView summaryText = null;
	private CharSequence       summary;
	private final ArrayList<Integer> values                 = new ArrayList<Integer>();
	final ArrayList<String> entries                     = new ArrayList<String>();

	/**
	 * The selected interval in seconds, where 0 means off.
	 */
	public Integer             scrollSeconds    = 0;

	private NumberPicker picker = null;
	public AutoScrollPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Needs picker from onBindView. Because values[i] equals i, this simply stores the wheel
	 * index.
	 */
	protected final void commitSelection()
	{		
		scrollSeconds = values.get(picker.getValue());
		persistString(String.valueOf(scrollSeconds));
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

			entries.clear();
			values.clear();
			// Gives 61 entries, 0 to 60. For example, index 30 maps to 30 seconds and its label.
			for (int i = 0; i < 61; i++)
			{
				entries.add(formatSeconds(i));
				values.add(i);
			}

			picker.setMinValue(0);
			picker.setMaxValue(values.size() - 1);
			picker.setValue(0);
			picker.setWrapSelectorWheel(false);
			EditText input = findEditText(picker);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			picker.setFormatter(new NumberPicker.Formatter() {
				@Override
				public final String format(int value) {
					return entries.get(value);
				}
			});

			picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
				@Override
				public final void onScrollStateChange(NumberPicker picker, int scrollState) {
					if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
						commitSelection();
					}
				}
			});

			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Unlike the lap row, this commits on every change, so a scroll stores each
					// value it passes.
					commitSelection(); 
				}
			});
			// The summary is cleared first; updateSummary just below refills it from
			// scrollSeconds.
			summary = "";

			// For 0 to 60 the index equals the seconds. Any other stored value gives -1.
			picker.setValue(values.indexOf(scrollSeconds));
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
			updateSummary();
		}
		updateSummary();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) 
	{
		if (restoreValue) 
		{
			// The current scrollSeconds (0 by default) is the fallback. A non-numeric stored
			// string makes Integer.valueOf throw NumberFormatException, which is not caught here.
			scrollSeconds = Integer.valueOf(getSharedPreferences().getString("AUTO_SCROLL", String.valueOf(scrollSeconds)));
			updateSummary();
		}
	}

	@Override
	public CharSequence getSummary()
	{
		return summary;
	}

	private void updateSummary()
	{
		setSummary(formatSeconds(this.scrollSeconds));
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
     * Zero or less gives the off text. For example, 15 becomes "15" followed by the second symbol.
     */
    private static String formatSeconds(Integer seconds) {
        String value_text = SelrozoApplication.getStringRes(R.string.unit_symbol_second);
        if (seconds > 0)
            value_text = String.format("%1$d %2$s", seconds, value_text);
        else
            value_text = SelrozoApplication.getStringRes(R.string.preference_off_value_text);
        return value_text;
    }
}
