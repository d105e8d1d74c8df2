/*
 * Shows an expandable row where the user picks one activity on a NumberPicker wheel, and stores
 * the chosen activity id as a string. On binding, it asks the injected helper for activity ids and
 * names, drops a fixed exclusion set and sorts the rest. The result is two parallel lists in which
 * a wheel index maps to a name (entries) and an id (entryValues). selectedValue holds the current
 * id: onSetInitialValue loads it before binding, onBindView maps it to a wheel index, and
 * commitSelection writes it back whenever the wheel moves. Tapping the header or the picker
 * container toggles the animated collapse.
 */
package com.selrozo.movescount.view.sportmodesettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.selrozo.movescount.animation.CollapseAnimation;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableListPreference;
import com.selrozo.movescount.model.ActivityItem;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.SelrozoTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

public class ActivityPreference extends InjectableListPreference {
	@Inject
	ActivityHelper activityHelper;
	private boolean            expanded         = false;
	private View rootView = null;
	private View pickerContainer = null;
	private SelrozoTextView summaryText = null;
	private CharSequence       summary;
	private ArrayList<String>  entryValues      = new ArrayList<String>();
	ArrayList<String> entries                     = new ArrayList<String>();
	/**
	 * These ids never reach the wheel, even when the helper returns them. A stored id from this
	 * set has no index, so the summary and wheel position are left unchanged.
	 */
	private final ArrayList<String> excludedIds = new ArrayList<String>()
	{
		{
			add("61");			
			add("2");
			add("19");
			add("secondscreen");
		}
	};

	private String selectedValue;

	private NumberPicker picker = null;

	public ActivityPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getValue() {
		// Returns the id tracked by this class rather than the value kept by the list preference
		// base.
		return selectedValue;
	}

	/**
	 * The current wheel index is applied to both lists, so entries and entryValues must have the
	 * same length and order. Before the first bind picker is null and nothing happens.
	 */
	protected final void commitSelection() {
		if (picker != null) {
			summary = this.entries.get(this.picker.getValue());
			this.selectedValue = this.entryValues.get(this.picker.getValue());
			setSummary(summary);
			persistString(this.selectedValue);
		}
	}

	@Override
	protected final void inject(AppComponent2 iocComponent) {
		iocComponent.inject(this);
	}

	/**
	 * The flag only decides, on the next bind, whether the container starts hidden.
	 * pickerContainer is assigned in onBindView, so this must only run after binding.
	 */
	public final void toggleExpanded()
	{
		expanded = !expanded;
		CollapseAnimation collapseAnimation = new CollapseAnimation(pickerContainer, 135);
		pickerContainer.startAnimation(collapseAnimation);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		rootView = view;
		pickerContainer = view.findViewById(R.id.picker_container);
		if (!expanded)
		{
			// collapsed: move the picker out of sight below the header
			final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pickerContainer.getLayoutParams();		
			// Hides the container with a negative margin equal to its height. For example, a
			// height of 200 px gives a bottom margin of -200, so the container takes no net space.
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
			picker = (NumberPicker)rootView.findViewById(R.id.picker_container).findViewById(R.id.activityPicker);

			// disable EditText
			NumberPicker p = picker;
			// Only the first direct EditText child is made unfocusable; the loop stops there.
			int count = p.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = p.getChildAt(i);
				if (child instanceof EditText){
					((EditText) child).setFocusable(false);
					break;
				}
			}

			ArrayList<String> ids = activityHelper.getActivityIds();
			ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
			for (String id : ids) {
				if (!excludedIds.contains(id)) 
				{
					ActivityItem item = new ActivityItem();
					item.Id = id;
					item.Name    = activityHelper.getActivityNameById(id);
					items.add(item);
				}
			}

			// The order comes from ActivityItem's natural ordering, and the wheel index follows
			// this sorted order.
			Collections.sort(items);

			// The fresh lists replace the fields. The formatter below reads the field entries, so
			// it sees the rebuilt list.
			this.entryValues = new ArrayList<String>();
			this.entries     = new ArrayList<String>();
			for (ActivityItem  i : items) {
				this.entryValues.add(i.Id);
				this.entries.add(i.Name);
			}

			this.setEntries(this.entries.toArray(new CharSequence[this.entries.size()]));
			this.setEntryValues(this.entryValues.toArray(new CharSequence[this.entryValues.size()]));
			this.setValue(String.valueOf(selectedValue));

			picker.setMinValue(0);
			picker.setMaxValue(this.entries.size() - 1);
			// String.valueOf(null) gives "null", which matches no id. An unknown, excluded or null
			// selection gives -1, so the wheel is not moved and nothing is committed.
			final int selectedIndex = this.entryValues.indexOf(String.valueOf(selectedValue));
			if (selectedIndex >= 0)
				picker.setValue(selectedIndex);
			updateSummary();
			
			// remove the input filters of the picker's internal text field
			try {
				// Reaches the framework's private text field by reflection and clears its input
				// filters. If the field is missing, the trace is printed and the filters stay.
				Field f = NumberPicker.class.getDeclaredField("mInputText");
				f.setAccessible(true);
				EditText inputText = (EditText)f.get(picker);
				inputText.setFilters(new InputFilter[0]);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			picker.setWrapSelectorWheel(false);
			// Depth-first search that returns the first EditText found in the picker's view tree.
			EditText input = findEditText(picker);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);

			picker.setFormatter(new NumberPicker.Formatter() {
				@Override
				public final String format(int value) {
					return entries.get(value);
				}
			});

			// Every value change commits and persists at once, including each step during a
			// scroll.
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					commitSelection();
				}
			});

			// Re-persists the restored id and sets the summary text now that summaryText is bound.
			if (selectedIndex >= 0)
				commitSelection();
		}
		updateSummary();
		// commitSelection reads the wheel, so this writes the same id again when the selection is
		// in the list.
		if (this.entryValues.contains(String.valueOf(selectedValue)))
			commitSelection();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// Falls back to "1" when no string has been stored yet.
			selectedValue = getPersistedString("1");
			updateSummary();
		} else {
			selectedValue = (String) defaultValue;
			updateSummary();
		}
	}

	@Override
	public CharSequence getSummary() {
		return summary;
	}

	/**
	 * Before the first bind entryValues is empty, so the index is -1 and the summary stays as it
	 * was.
	 */
	private void updateSummary() {
		final Integer selectedIndex = this.entryValues.indexOf(String.valueOf(selectedValue));
		if (selectedIndex >= 0)
			setSummary(summary = this.entries.get(selectedIndex));
	}

	@Override
	public void setSummary(CharSequence s) {
		// A null summary is ignored, so setSummary(null) never clears the text.
		if (s != null)
		{
			summary = s;
			if (summaryText != null)
				summaryText.setText(s);
		}
	}

	/**
	 * The else branch is enough because EditText is not a ViewGroup. Nested groups are searched
	 * before their later siblings.
	 */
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
	 * The int becomes the id string, for example 5 becomes "5". The summary updates only if that
	 * id is in the bound list.
	 */
	public final void setSelectedValue(Integer value) 
	{
		selectedValue = Integer.toString(value);
		persistString(String.valueOf(selectedValue));
		updateSummary();
		commitSelection();
	}
}
