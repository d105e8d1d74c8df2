/*
 * Lets the user pick a duration with three NumberPickers (hours 0–98, minutes and seconds 0–59)
 * and shows it as formatted text above a container that collapses and expands. Any picker change
 * and any setValue call go through updateText to refresh the text. Tapping this view, the header
 * or the container animates the container's bottom margin between minus its height (hidden) and 0
 * (shown). getTotalSeconds reads all three pickers and combines them into one count.
 */
package com.selrozo.movescount.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.util.SelrozoFormatter;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import javax.inject.Inject;

/**
 * Custom view to select a duration of time. hh:mm'ss.s
 *
 */
public class DurationPickerView extends LinearLayout {

	@BindView(R.id.picker_container)
	LinearLayout container;
	@BindView(R.id.layout_header)
	View layoutHeader;
	@BindView(R.id.input_duration_title)
	TextView titleTextView;
	@BindView(R.id.input_duration)
	TextView textView;

	@BindView(R.id.picker_hours)
	NumberPicker hoursPicker;
	@BindView(R.id.picker_minutes)
	NumberPicker minutesPicker;
	@BindView(R.id.picker_seconds)
	NumberPicker secondsPicker;

	@Inject
	SelrozoFormatter formatter;

	/**
	 * The state the last tap asked for: true means the bottom margin is being moved, or has been
	 * moved, to 0.
	 */
	private boolean expanded;

	public DurationPickerView(Context context) {
		super(context);
		initView();
	}

	public DurationPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DurationPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		// The layout has to be inflated before binding, because the bound views are looked up
		// among this view's children, and injection supplies the formatter that updateText needs.
		LayoutInflater.from(getContext()).inflate(R.layout.duration_picker, this, true);
		InjectionHolder.INSTANCE.injector.inject(this);
		ButterKnife.bind(this);

		// The hours picker stops at 98 while the minutes and seconds pickers stop at 59.
		setupPicker(hoursPicker, 98);
		setupPicker(minutesPicker, 59);
		setupPicker(secondsPicker, 59);

		NumberPicker.OnValueChangeListener onValueChangeListener = (picker, oldVal, newVal) -> updateText();

		hoursPicker.setOnValueChangedListener(onValueChangeListener);
		minutesPicker.setOnValueChangedListener(onValueChangeListener);
		secondsPicker.setOnValueChangedListener(onValueChangeListener);

		// Note the view size is changed by changing the bottom margin
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		// A negative bottom margin as large as the container's layout height pulls the following
		// content up over the container, so it starts out hidden.
		layoutParams.bottomMargin = -layoutParams.height;
		container.requestLayout();
		expanded = false;

		// Each tap flips the state and animates from the current margin to the new target over 250
		// ms. For a height of 300, collapsing goes from 0 to -300.
		View.OnClickListener onClickListener = view -> {
			expanded = !expanded;
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
			int margin = expanded ? 0 : -params.height;
			ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, margin);
			animator.addUpdateListener(valueAnimator -> {
				params.bottomMargin = (int) valueAnimator.getAnimatedValue();
				container.setLayoutParams(params);

			});
			animator.setDuration(250);
			animator.start();
		};

		// All three listeners share one handler, so a tap on any of these areas toggles the same
		// state.
		setOnClickListener(onClickListener);
		container.setOnClickListener(onClickListener);
		layoutHeader.setOnClickListener(onClickListener);
	}

	/**
	 * get the total duration in seconds
	 *
	 * @return the duration in seconds
	 */
	public final int getTotalSeconds() {
		// Folds hours into minutes and then minutes into seconds: 1 h 2 min 3 s gives (60 + 2) *
		// 60 + 3 = 3723.
		return (hoursPicker.getValue() * 60 + minutesPicker.getValue()) * 60 + secondsPicker.getValue();
	}

	public void setTitle(int titleRes) {
		titleTextView.setText(titleRes);
	}

	/**
	 * Sets the value of the picker
	 *  @param hour the hours (in hour)
	 */ 
	public final void setValue(int hour) {
		// Only whole hours can be set here; the minutes and seconds pickers are reset to 0.
		hoursPicker.setValue(hour);
		minutesPicker.setValue(0);
		secondsPicker.setValue(0);

		// NumberPicker does not call its change listener for programmatic setValue, so the text is
		// refreshed here directly.
		updateText();
	}

	private static void setupPicker(NumberPicker picker, int maxValue) {
		picker.setMinValue(0);
		picker.setMaxValue(maxValue);
	}

	/**
	 * Updates the duration text
	 */
	private void updateText() {
		// Prints hours with at least one digit, minutes and seconds with two, and millis with one,
		// using the injected separators. With ":" and "." the duration 1 h 5 min 7 s prints as
		// 1:05'07.0. printZeroAlways keeps zero fields, such as 0 hours, in the output.
		PeriodFormatter formatter = new PeriodFormatterBuilder()
			.printZeroAlways()
			.minimumPrintedDigits(1)
			.appendHours()
			.appendSeparator(this.formatter.getHourAndMinuteSeparator())
			.printZeroAlways()
			.minimumPrintedDigits(2)
			.appendMinutes()
			.appendSeparator("'")
			.printZeroAlways()
			.minimumPrintedDigits(2)
			.appendSeconds()
			.appendSeparator(this.formatter.getDecimalSeparator())
			.printZeroAlways()
			.minimumPrintedDigits(1)
			.appendMillis()
			.toFormatter();
		// The millis are always 0, so the text always ends with a single 0 after the decimal
		// separator.
		textView.setText(formatter
			.print(new Period(hoursPicker.getValue(), minutesPicker.getValue(), secondsPicker.getValue(), 0)));
	}

}
