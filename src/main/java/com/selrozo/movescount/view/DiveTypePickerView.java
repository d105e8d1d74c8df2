/*
 * Collapsible picker for choosing one of five named dive types, with the current name shown in a
 * text view. The picker container is hidden by a negative bottom margin equal to its own height,
 * and toggleExpanded animates that margin between hidden and zero; the binding class wires the
 * toggle to clicks. setSelected and getSelected translate between stored dive type codes and
 * picker positions, which differ above position 2.
 */
package com.selrozo.movescount.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.android.R;

public class DiveTypePickerView extends LinearLayout {
	private boolean expanded;
	/**
	 * The name at index i labels picker position i, so the picker's range 0 to 4 must match this
	 * array's length.
	 */
	private static final String[] diveTypeNames = {"Air", "Nitrox", "Gauge", "Trimix", "CCR"};

	@BindView(R.id.picker_divetype)
	NumberPicker diveTypePicker;

	@BindView(R.id.input_divetype)
	TextView diveTypeTextView;

	@BindView(R.id.picker_container)
	LinearLayout container;

	public DiveTypePickerView(Context context) {
		super(context);
		setup();
	}

	public DiveTypePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public DiveTypePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	private void setup() {
		// Inflation must come before bind, because the bound views are found among the children
		// inflated into this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.divetype_picker, this, true);
		ButterKnife.bind(this);

		diveTypePicker.setMinValue(0);
		diveTypePicker.setMaxValue(4);
		diveTypePicker.setDisplayedValues(diveTypeNames);
		// Without wrapping, scrolling stops at the first and last type.
		diveTypePicker.setWrapSelectorWheel(false);
    diveTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

      @Override
      public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDiveTypeText();
      }
    });

		// Initially collapsed
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		// Pulling the container up by its full layout height hides it without changing its
		// visibility.
		layoutParams.bottomMargin = -layoutParams.height;
		container.requestLayout();
		expanded = false;

		updateDiveTypeText();
	}

	/**
	 * Expands/Collapses the pickerview.
	 */
	@OnClick
	public void toggleExpanded() {
		expanded = !expanded;
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		// Animates from the current margin, so a toggle during a running animation starts from
		// wherever the margin is at that moment.
		final int targetValue = expanded ? 0 : -layoutParams.height;
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, targetValue);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public final void onAnimationUpdate(ValueAnimator animation) {
				int animatedValue = (Integer) animation.getAnimatedValue();
				layoutParams.bottomMargin = animatedValue;
				// Setting the params again requests a layout pass on every animation frame.
				container.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.setDuration(250);
		valueAnimator.start();
	}

	/**
	 * Sets the value of selected dive type.
	 * @param nullableSelected Integer value for the dive type, or null when unset.
	 */
	public void setSelected(Integer nullableSelected) {

		// Codes 1, 2, 4 and 5 map to positions 1 to 4; null, 3 and any other code select position
		// 0. For example setSelected(4) picks position 3 and getSelected then returns 4 again,
		// while setSelected(3) comes back as 0.
		if (nullableSelected == null) {
			diveTypePicker.setValue(0);
		} else {
			switch (nullableSelected) {
				case 1:
					diveTypePicker.setValue(1);
					break;
				case 2:
					diveTypePicker.setValue(2);
					break;
				case 4:
					diveTypePicker.setValue(3);
					break;
				case 5:
					diveTypePicker.setValue(4);
					break;
				default:
					diveTypePicker.setValue(0);
			}
		}
		updateDiveTypeText();
	}

	public Integer getSelected() {
		// Picker positions 3 and 4 map to dive type values 4 and 5
		Integer result;
		// Positions 0 to 2 are returned as their own codes, so the result is never 3.
		switch (diveTypePicker.getValue()) {
			case 3:
			case 4:
				result = diveTypePicker.getValue() + 1;
				break;
			default:
				result = diveTypePicker.getValue();
				break;
		}
		return result;
	}

	/**
	 * Shows the selected dive type name in the text view.
	 */
	private void updateDiveTypeText() {
		// The picker's minimum and maximum keep the index inside the array.
		diveTypeTextView.setText(diveTypeNames[diveTypePicker.getValue()]);
	}
}
